package com.dralenia.env;

/**
 * Kind of an HtmlButton; decides the element and the link or script call it renders.
 */
public enum ButtonType {
    NUMBER, TEXT, WORKSPACE, COMMAND, SELECTION, NAVIGATION, KEYBOARD, REPLICA
}
