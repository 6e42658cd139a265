/*
 * Empty class with no fields, methods or declared constructor, so instances carry no state.
 */
package com.dratara.pracg.mvp.m;

public class LoadingModel {
}
