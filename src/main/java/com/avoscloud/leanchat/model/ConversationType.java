package com.avoscloud.leanchat.model;

/**
 * Single is a chat between two members, Group one with more.
 */
public enum ConversationType {
    Single, Group
}
