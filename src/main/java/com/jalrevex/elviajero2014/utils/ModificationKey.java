package com.jalrevex.elviajero2014.utils;

/**
 * A token handed to the one operation allowed to modify its owner. Keys are compared by identity.
 */
public class ModificationKey {
}
