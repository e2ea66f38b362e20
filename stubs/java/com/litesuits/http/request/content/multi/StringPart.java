/*
 * Stand-in for lite-http 1.x (com.litesuits), which no registry serves. Only the members
 * the app calls, written from its callers.
 */
package com.litesuits.http.request.content.multi;

public class StringPart {
    public final String name;
    public final String value;

    public StringPart(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
