/*
 * Declares Letter as an empty public class with no fields or methods.
 */
package com.zallavio.wordsinapic.kids.controls;

public class Letter {
}
