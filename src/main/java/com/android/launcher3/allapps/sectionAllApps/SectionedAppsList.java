package com.android.launcher3.allapps.sectionAllApps;

import com.android.launcher3.AppInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The apps of all apps in sections by first letter, A to Z, after a header row; names that
 * start with no letter A-Z go to the last section, "\u2299". A filter keeps only the apps whose
 * names hold it.
 */
public class SectionedAppsList {
    public static final int VIEW_TYPE_HEADER = 64;
    public static final int VIEW_TYPE_SECTION = 1024;
    public static final String OTHER_SECTION = "\u2299";

    /** One row of all apps: the header, or a section and its apps. */
    public static class SectionItem {
        public List<AppInfo> appInfos = new ArrayList<>();
        public String sectionName;
        public int viewType;
    }

    public final List<SectionItem> sectionItems = new ArrayList<>();
    public final List<AppInfo> filteredApps = new ArrayList<>();
    private final List<AppInfo> apps = new ArrayList<>();
    private String filter;
    private boolean searchPending;

    /** The apps, in the order they are to be shown. */
    public void setApps(List<AppInfo> apps) {
        this.apps.clear();
        this.apps.addAll(apps);
        update();
    }

    public void setFilter(String filter) {
        this.filter = filter == null || filter.trim().isEmpty() ? null : filter.trim().toLowerCase(Locale.getDefault());
        update();
    }

    public void setSearchPending(boolean searchPending) {
        this.searchPending = searchPending;
    }

    public boolean hasFilter() {
        return filter != null;
    }

    public boolean isSearchPending() {
        return searchPending;
    }

    /** The section names, in order, for the A-Z index. */
    public List<String> getSectionNames() {
        List<String> names = new ArrayList<>();
        for (SectionItem item : sectionItems) {
            if (item.viewType == VIEW_TYPE_SECTION) {
                names.add(item.sectionName);
            }
        }
        return names;
    }

    /** The adapter position of a section, or -1. */
    public int getSectionPosition(String sectionName) {
        for (int i = 0; i < sectionItems.size(); i++) {
            if (sectionName.equals(sectionItems.get(i).sectionName)) {
                return i;
            }
        }
        return -1;
    }

    private void update() {
        filteredApps.clear();
        for (AppInfo app : apps) {
            String title = app.title == null ? "" : app.title.toString();
            if (filter == null || title.toLowerCase(Locale.getDefault()).contains(filter)) {
                filteredApps.add(app);
            }
        }
        Map<String, SectionItem> sections = new LinkedHashMap<>();
        SectionItem other = null;
        for (AppInfo app : filteredApps) {
            String name = getSectionName(app);
            SectionItem section;
            if (OTHER_SECTION.equals(name)) {
                if (other == null) {
                    other = newSection(name);
                }
                section = other;
            } else {
                section = sections.get(name);
                if (section == null) {
                    section = newSection(name);
                    sections.put(name, section);
                }
            }
            section.appInfos.add(app);
        }
        sectionItems.clear();
        SectionItem header = new SectionItem();
        header.viewType = VIEW_TYPE_HEADER;
        header.sectionName = "";
        sectionItems.add(header);
        List<SectionItem> letters = new ArrayList<>(sections.values());
        letters.sort((a, b) -> a.sectionName.compareTo(b.sectionName));
        sectionItems.addAll(letters);
        if (other != null) {
            sectionItems.add(other);
        }
    }

    private static SectionItem newSection(String name) {
        SectionItem section = new SectionItem();
        section.sectionName = name;
        section.viewType = VIEW_TYPE_SECTION;
        return section;
    }

    static String getSectionName(AppInfo app) {
        String title = app.title == null ? "" : app.title.toString().trim();
        if (title.isEmpty()) {
            return OTHER_SECTION;
        }
        char first = Character.toUpperCase(title.charAt(0));
        return first >= 'A' && first <= 'Z' ? String.valueOf(first) : OTHER_SECTION;
    }
}
