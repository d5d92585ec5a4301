package com.meldavo.listview;

import com.meldavo.database.DatabaseEntityHelper.DatabaseEntityAliases;
import com.meldavo.database.generated.EntityColumns;

import java.io.Serializable;

/**
 * What a list shows: the entity, its where clause, projection, order, join and grouping, and the
 * columns that search and sections use. Serializable, so it can travel in a Bundle.
 */
public class ListQueryProvider implements Serializable {
    public DatabaseEntityAliases entity;
    public String query;
    public String[] projection;
    public String sortOrder;
    public String join;
    public String groupBy;
    public String filterColumn = EntityColumns.TITLE;
    public String[] filterColumns = new String[0];
    public String sectionColumnName;
    public String entityTitle;
    public boolean disableSearch;

    public ListQueryProvider() {
    }

    public ListQueryProvider(ListQueryProvider other) {
        entity = other.entity;
        query = other.query;
        projection = other.projection;
        sortOrder = other.sortOrder;
        join = other.join;
        groupBy = other.groupBy;
        filterColumn = other.filterColumn;
        filterColumns = other.filterColumns;
        sectionColumnName = other.sectionColumnName;
        entityTitle = other.entityTitle;
        disableSearch = other.disableSearch;
    }
}
