/*
 * Holds expandable-list data as three parallel lists kept index-aligned: group titles, each
 * group's child list, and a long id per group drawn from a running counter. Adding, inserting,
 * prepending or removing a group changes all three at the same index and then notifies the list,
 * so an id moves with its group as positions shift, which is why hasStableIds reports true. The
 * bulk setters replace children or titles wholesale, and setAllGroupTitles also trims or extends
 * the id list to match the new title count. Views are null here, so drawing groups or children
 * needs an override of getGroupView and getChildView.
 */
package com.calmenia.biblevip.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class BaseExpandAdapter<T> extends BaseExpandableListAdapter {
    public ArrayList<String> groupTitles = new ArrayList<>();
    public ArrayList<List<T>> groupChildren = new ArrayList<>();
    public Context context;
    public Gson gson = new Gson();
    private final ArrayList<Long> groupIds = new ArrayList<>();
    /**
     * Each new group takes the current value and bumps it, so an id is never handed out twice
     * while the adapter lives, even after removals.
     */
    private long nextGroupId;

    public void addGroup(List<T> children, String title) {
        groupChildren.add(children);
        groupTitles.add(title);
        groupIds.add(nextGroupId++);
        notifyDataSetChanged();
    }

    /**
     * index must be within 0 to the group count or ArrayList throws IndexOutOfBoundsException;
     * inserting at 1 into groups [A, B] gives [A, new, B], and the new group gets the next counter
     * id.
     */
    public void insertGroup(List<T> children, String title, int index) {
        groupChildren.add(index,children);
        groupTitles.add(index,title);
        groupIds.add(index,nextGroupId++);
        notifyDataSetChanged();
    }

    public void prependGroup(List<T> children, String title) {
        groupChildren.add(0,children);
        groupTitles.add(0,title);
        groupIds.add(0,nextGroupId++);
        notifyDataSetChanged();
    }

    public ArrayList<List<T>>  getGroupChildren(){
        return groupChildren;
    }

    public ArrayList<String>  getGroupTitles(){
        return groupTitles;
    }

    /**
     * Removes the same index from all three lists so they stay aligned; an index outside the range
     * throws before anything is notified.
     */
    public void removeGroup(int index) {
        groupTitles.remove(index);
        groupChildren.remove(index);
        groupIds.remove(index);
        notifyDataSetChanged();
    }

    public void setChildren(int index,List<T> children) {
        groupChildren.set(index,children);
        notifyDataSetChanged();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groupChildren.get(groupPosition).get(childPosition);
    }

    /**
     * Child ids are plain positions, so they identify a child only while its group's list keeps
     * the same order.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // An empty adapter or a group whose child list is null reports zero children.
        if (groupChildren == null || groupChildren.isEmpty() || groupChildren.get(groupPosition) == null) {
            return 0;
        }
        return groupChildren.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupTitles.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groupTitles != null ? groupTitles.size() : 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupIds.get(groupPosition);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public boolean hasStableIds() {
        // True because getGroupId reads groupIds, whose entries follow their group through inserts
        // and removals.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Replaces every child list in order while titles and ids stay as they are, so the collection
     * needs one entry per existing title to keep the lists aligned.
     */
    public void setAllChildren(Collection<List<T>> list){
        groupChildren.clear();
        groupChildren.addAll(list);
        notifyDataSetChanged();
    }

    public void setAllGroupTitles(Collection<String> list){
        groupTitles.clear();
        groupTitles.addAll(list);
        // Drops ids from the end when there are now fewer titles, then adds fresh counter ids when
        // there are more; with 3 ids and 5 new titles, the first 3 ids are kept and two new ones
        // are appended.
        while (groupIds.size() > groupTitles.size()) {
            groupIds.remove(groupIds.size() - 1);
        }
        while (groupIds.size() < groupTitles.size()) {
            groupIds.add(nextGroupId++);
        }
    }
}
