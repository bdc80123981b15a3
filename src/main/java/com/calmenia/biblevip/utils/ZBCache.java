/*
 * Holds process-wide state in static fields: the application context, a goal id, a recommendation,
 * the group ids being loaded with their cancel handles, and several UI and download flags. Nothing
 * is synchronized, so each field is read and written on whatever thread calls its accessor.
 * clear() resets most of this state for a fresh start.
 */
package com.calmenia.biblevip.utils;

import android.content.Context;

import com.calmenia.httplib.dto.RecommendDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;

public class ZBCache {
    /**
     * Null until setContext runs; getContext and Util.showTips use whatever context was last set.
     */
    private static Context context;
    public static String goadId;
    private static boolean hasClear;
    private static boolean hasRecover;
    /**
     * The list allows duplicate ids, and removeLoad uses List.remove(Object), which removes only
     * the first matching id.
     */
    private static List<String> loadList = new ArrayList<>();
    private static Map<String,Callback.Cancelable> cancelMap = new HashMap<>();

    public static Context getContext() {
        return context;
    }

    public static RecommendDto getRecommendDto() {
        return recommendDto;
    }

    public static void setRecommendDto(RecommendDto recommendDto) {
        ZBCache.recommendDto = recommendDto;
    }

    private static RecommendDto recommendDto=null;
    public static void setContext(Context context) {
        ZBCache.context = context;
    }

    public static void addLoad(String groupId) {
        ZBCache.loadList.add(groupId);
    }
    /**
     * A second handle for the same groupId replaces the first one in the map.
     */
    public static void addCancel(String groupId,Callback.Cancelable cancelable) {
        ZBCache.cancelMap.put(groupId, cancelable);
    }


    /**
     * Returns the live map, so changes a caller makes affect the cache. A reference taken before
     * clear() still points to the old map, because clear replaces the map instead of emptying it;
     * getLoadList behaves the same way.
     */
    public static Map<String, Callback.Cancelable> getCancelMap() {
        return cancelMap;
    }


    public static List<String> getLoadList() {
        return loadList;
    }

    public static void removeCancel(String groupId) {
        ZBCache.cancelMap.remove(groupId);
    }
    public static void removeLoad(String groupId) {
        ZBCache.loadList.remove(groupId);
    }

    public static void setGoalId(String goalId){
        ZBCache.goadId = goalId;
    }

    public static String getGoadId() {
        return goadId;
    }


    private static boolean isShowFulu=false;
    private static boolean isInVoice=false;

    public static boolean isShowFulu() {
        return isShowFulu;
    }

    public static void setShowFulu(boolean showFulu) {
        isShowFulu = showFulu;
    }

    public static boolean isIsInVoice() {
        return isInVoice;
    }

    public static void setIsInVoice(boolean isInVoice) {
        ZBCache.isInVoice = isInVoice;
    }

    public static boolean isHasClear() {
        return hasClear;
    }

    public static void setHasClear(boolean hasClear) {
        ZBCache.hasClear = hasClear;
    }

    public static boolean isHasRecover() {
        return hasRecover;
    }

    public static void setHasRecover(boolean hasRecover) {
        ZBCache.hasRecover = hasRecover;
    }


    private static int nowWebType = 0;
    private static boolean isAlready=false;
    private static boolean isInDown=false;
    private static boolean isOutClose=false;

    public static int getNowWebType() {
        return nowWebType;
    }

    public static void setNowWebType(int nowWebType) {
        ZBCache.nowWebType = nowWebType;
    }

    public static boolean isIsAlready() {
        return isAlready;
    }

    public static void setIsAlready(boolean isAlready) {
        ZBCache.isAlready = isAlready;
    }

    public static boolean isIsInDown() {
        return isInDown;
    }

    public static void setIsInDown(boolean isInDown) {
        ZBCache.isInDown = isInDown;
    }

    public static boolean isIsOutClose() {
        return isOutClose;
    }

    public static void setIsOutClose(boolean isOutClose) {
        ZBCache.isOutClose = isOutClose;
    }

    /**
     * context, goadId, isShowFulu and annotationLayoutHeight survive this call. Every other field
     * goes back to its initial value, and both collections are replaced with new, empty ones.
     */
    public static void clear(){
        recommendDto=null;
        hasClear=false;
        hasRecover=false;
        loadList= new ArrayList<>();
        cancelMap = new HashMap<>();
        nowWebType=0;
        isInVoice=false;
        isAlready=false;
        isInDown=false;
        isOutClose=false;
        startTestTime=0;
    }

    private static long startTestTime=0;
    public static void setStartTestTime(long time) {
        startTestTime=time;
    }

    public static long getStartTestTime() {
        return startTestTime;
    }

    /**
     * The field is public as well as having accessors, so it can also be written directly.
     */
    public static float annotationLayoutHeight=0;
    public static float getAnnotationLayoutHeight(){
      return annotationLayoutHeight;
    }
    public static void setAnnotationLayoutHeight(float layoutHeight){
       annotationLayoutHeight=layoutHeight;
    }
}
