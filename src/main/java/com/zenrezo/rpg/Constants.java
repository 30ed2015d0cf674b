/*
 * Holds a currency code and a wallet environment value as shared constants.
 */
package com.zenrezo.rpg;

public class Constants {
    public static final String CURRENCY_CODE_USD = "USD";

    public static final int WALLET_ENVIRONMENT = 3;
}
