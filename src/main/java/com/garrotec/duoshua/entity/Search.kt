/*
 * An empty class with no members and no state.
 */
package com.garrotec.duoshua.entity

class Search
