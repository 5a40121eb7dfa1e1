/*
 * Bundles week entries, ad entries and two integer totals into one immutable value.
 */
package com.garrotec.duoshua.entity

data class TaskBean(
    val week_list: List<AbIsFinsh>,
    val ad_list: List<AdBean>,
    val integral: Int,
    val total: Int,
)
