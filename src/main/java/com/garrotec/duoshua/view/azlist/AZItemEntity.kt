package com.garrotec.duoshua.view.azlist

// One list entry: its value and the upper-case first letter it is sorted and grouped under.
class AZItemEntity<T> {
    var value: T? = null
    var sortLetters: String? = null
}
