package com.garrotec.duoshua.view.azlist

// Orders entries by their letter; entries under "#" (no letter) go last.
class LettersComparator : Comparator<AZItemEntity<*>> {
    override fun compare(o1: AZItemEntity<*>, o2: AZItemEntity<*>): Int {
        val l1 = o1.sortLetters ?: "#"
        val l2 = o2.sortLetters ?: "#"
        if (l1 == l2) return 0
        if (l1 == "#") return 1
        if (l2 == "#") return -1
        return l1.compareTo(l2)
    }
}
