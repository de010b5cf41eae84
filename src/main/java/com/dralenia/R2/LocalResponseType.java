package com.dralenia.R2;

/**
 * Answer of the PEIG-to-PEIG local link.
 */
public class LocalResponseType {
}
