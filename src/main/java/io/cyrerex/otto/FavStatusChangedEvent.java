package io.cyrerex.otto;

/**
 * 收藏成功或失败
 */
public class FavStatusChangedEvent {
    }
