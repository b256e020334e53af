/*
 * Lists the four soldier roles that invasion and garrison plans are made of.
 */
package com.zalrerix.mongolians.core;

public enum SoldierKind {
    WARRIOR,
    ARCHER,
    RAIDER,
    GUARD
}
