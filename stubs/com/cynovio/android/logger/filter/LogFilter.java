// Stand-in for the maker's logger SDK filter (com.cynovio.android.logger.filter.LogFilter), which
// is absent: a filter known by its name.
package com.cynovio.android.logger.filter;

public class LogFilter {
    private final String name;

    public LogFilter(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
