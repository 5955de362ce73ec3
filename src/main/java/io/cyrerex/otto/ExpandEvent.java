package io.cyrerex.otto;

/**
 * 扩招的事件
 */
public class ExpandEvent {
    }
