/*
 * Declares an empty class, with no fields, methods or constructor.
 */
package com.dratara.pracg.Entity;

public class MessageHeaderEntity {
}
