/*
 * Declares an empty class with no fields or methods.
 */
package com.calmenia.httplib.utils;

public class UserDao {
}
