/*
 * Lists the status values a PEIG process can report.
 */
package com.dralenia.env;

public enum PeigProcessStatus {
    Working,
    Green,
    Orange,
    Red,
    NA,
    KO;
}
