/*
 * Enumerates marketplace choices; NONE stands for no marketplace.
 */
package com.jalrevex.elviajero2014.library.model;

public enum Marketplace { AMAZON, GOOGLE, SAMSUNG, NONE }
