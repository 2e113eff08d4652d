package com.ralvotia.daidaihuo.tabrecyclerview;

import java.util.List;

/**
 * EventBus event: the selected columns in their new order.
 */
public class EventAllColumn {
    private final List<String> colums;

    public EventAllColumn(List<String> colums) {
        this.colums = colums;
    }

    public List<String> getColums() {
        return colums;
    }
}
