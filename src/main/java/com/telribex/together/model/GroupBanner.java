/*
 * Declares an empty class with no fields, constructors beyond the default, or methods.
 */
package com.telribex.together.model;

public class GroupBanner {
}
