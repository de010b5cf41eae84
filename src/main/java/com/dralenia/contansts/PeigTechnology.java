package com.dralenia.contansts;

/**
 * Technology the PEIG is built on; the desktop workflow reports JAVA.
 */
public enum PeigTechnology {
    JAVA
}
