/*
 * The three account identifier kinds; getAll returns a new array in declaration order.
 */
package com.calmenia.biblevip.login;

public enum AccountType {
    Account,
    Phone,
    Email;

    public static AccountType[] getAll(){
        return new AccountType[]{
                Account,
                Phone,
                Email,
        };
    }
}
