package com.ralvotia.daidaihuo.tabrecyclerview;

import java.util.List;

/**
 * EventBus event: the columns left out of the tabs.
 */
public class EventNewColumn {
    private final List<String> colums;

    public EventNewColumn(List<String> colums) {
        this.colums = colums;
    }

    public List<String> getColums() {
        return colums;
    }
}
