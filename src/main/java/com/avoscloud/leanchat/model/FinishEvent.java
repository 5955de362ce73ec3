/*
 * Empty class with no fields or methods; instances carry no data.
 */
package com.avoscloud.leanchat.model;

public class FinishEvent {
}
