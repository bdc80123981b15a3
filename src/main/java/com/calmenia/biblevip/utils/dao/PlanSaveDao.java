/*
 * Stores reading plans (MyPlanDto) in a local xUtils database named plan_save_local_data under
 * DownloadUtils.cacheSave. Before each save, Gson serializes the plan's body list and records map
 * into bodyText and recordTexts. findAllLoginData and findAllUnLoginData decode those fields back,
 * while findAllData and findData return rows without that step. Each row carries a userId, and an
 * empty string marks plans stored with no user id set. getFromMyPlan and hasThisPlan choose
 * between the two sets using PersonPre.getUserID(). Database errors are caught and printed, so
 * callers see only empty lists or null.
 */
package com.calmenia.biblevip.utils.dao;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calmenia.biblevip.utils.DownloadUtils;
import com.calmenia.biblevip.utils.PersonPre;
import com.calmenia.httplib.dto.DayDto;
import com.calmenia.httplib.dto.MyPlanBodyDto;
import com.calmenia.httplib.dto.MyPlanDto;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

public class PlanSaveDao {
    private static String TAG = PlanSaveDao.class.getSimpleName();
    private DbManager dbManager;
    private Gson gson;
    /**
     * Gson type for the records field, a map of string keys to DayDto. A TypeToken is used because
     * a generic type cannot be taken from a class literal.
     */
    private Type type = new TypeToken<Map<String, DayDto>>(){}.getType();

    public PlanSaveDao(){
        File files = new File(DownloadUtils.cacheSave);
        // The folder is created first so the database file can be placed in it.
        if (!files.exists()){
            files.mkdirs();
        }
        dbManager = x.getDb(new DbManager.DaoConfig()
                .setDbName("plan_save_local_data")
                .setDbDir(new File(DownloadUtils.cacheSave))
                .setDbVersion(1));
        gson = new Gson();
    }

    public void saveOrUpdate(MyPlanDto data){
        try {
            data.setBodyText(gson.toJson(data.getBody()));
            data.setRecordTexts(gson.toJson(data.getRecords()));
            dbManager.saveOrUpdate(data);
        }catch (DbException e){
            Log.e(TAG, "saveOrUpdate: "+e.getMessage());
            e.printStackTrace();
        }
    }
    /**
     * Saves plans one at a time. A DbException stops the loop, so earlier plans stay saved and
     * later ones are not saved.
     */
    public void saveOrUpdateToLocal(List<MyPlanDto> data){
        try {
            for (MyPlanDto dto:data){
                dto.setBodyText(gson.toJson(dto.getBody()));
                dto.setRecordTexts(gson.toJson(dto.getRecords()));
                dbManager.saveOrUpdate(dto);
            }
        }catch (DbException e){
            Log.e(TAG, "saveOrUpdateToLocal: "+e.getMessage());
            e.printStackTrace();
        }
    }

    public void deleteData(String planId){
        try {
            dbManager.deleteById(MyPlanDto.class, planId);
        }catch (DbException e){
            e.printStackTrace();
        }
    }

    public void deleteAndChangeToNew(String deleteId,MyPlanDto newPlanDto){
        try {
            // The delete runs before the save, with no transaction here. If the delete throws, the
            // new plan is not saved; if the save throws, the old plan is already gone.
            dbManager.deleteById(MyPlanDto.class,deleteId);
            newPlanDto.setBodyText(gson.toJson(newPlanDto.getBody()));
            newPlanDto.setRecordTexts(gson.toJson(newPlanDto.getRecords()));
            dbManager.saveOrUpdate(newPlanDto);
        }catch (DbException e){
            e.printStackTrace();
        }
    }
    public void deleteAll(){
        try {
            dbManager.delete(MyPlanDto.class);
        }catch (DbException e){
            e.printStackTrace();
        }
    }

    public void deleteAllUser(String userId){
        try {
            WhereBuilder builder = WhereBuilder.b();
            builder.and("userId", "=", userId);
            dbManager.delete(MyPlanDto.class, builder);
        }catch (DbException e){
            e.printStackTrace();
        }
    }

    public void deleteAllLocal(){
        try {
            WhereBuilder builder = WhereBuilder.b();
            // An empty userId marks the rows that findAllUnLoginData reads, so this removes only
            // plans stored with no user id.
            builder.and("userId", "=", "");
            dbManager.delete(MyPlanDto.class, builder);
        }catch (DbException e){
            e.printStackTrace();
        }
    }

    public List<MyPlanDto> findAllData(){
        try {
           return dbManager.findAll(MyPlanDto.class);
        }catch (Exception e){
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    public List<MyPlanDto> findAllLoginData(String userId){
        try {
            List<MyPlanDto> list = new ArrayList<>();
            List<MyPlanDto> myPlanDtos = dbManager.selector(MyPlanDto.class).where("userId", "=", userId).findAll();
            if (myPlanDtos != null && !myPlanDtos.isEmpty()){
                for (MyPlanDto dto:myPlanDtos){
                    // bodyText is decoded as an array and wrapped with Arrays.asList, which gives
                    // a fixed-size list.
                    dto.setBody(Arrays.asList(gson.fromJson(dto.getBodyText(),MyPlanBodyDto[].class)));
                    dto.setRecords(gson.fromJson(dto.getRecordTexts(),type));
                    list.add(dto);
                }
            }
            return list;
        }catch (DbException e){
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    public List<MyPlanDto> findAllUnLoginData(){
        try {
            List<MyPlanDto> list = new ArrayList<>();
            List<MyPlanDto> myPlanDtos = dbManager.selector(MyPlanDto.class).where("userId", "=", "").findAll();
            if (myPlanDtos != null && !myPlanDtos.isEmpty()){
                for (MyPlanDto dto:myPlanDtos){
                    dto.setBody(Arrays.asList(gson.fromJson(dto.getBodyText(),MyPlanBodyDto[].class)));
                    dto.setRecords(gson.fromJson(dto.getRecordTexts(),type));
                    list.add(dto);
                }
            }
            return list;
        }catch (DbException e){
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    public MyPlanDto findData(String planId){
        try {
            return dbManager.findById(MyPlanDto.class, planId);
        }catch (DbException e){
            e.printStackTrace();
        }
        return null;
    }

    public MyPlanDto getFromMyPlan(String planId){
        MyPlanDto dto = null;
        List<MyPlanDto> plans;
        if (!TextUtils.isEmpty(PersonPre.getUserID())){
            plans = findAllLoginData(PersonPre.getUserID());
        }else {
            plans = findAllUnLoginData();
        }
        for (MyPlanDto plan:plans){
            // A plan matches by its own planid or by a non-empty fromid. The first match in
            // database order wins; with no match, null is returned.
            if (plan.getPlanid().equals(planId) || (!TextUtils.isEmpty(plan.getFromid()) && plan.getFromid().equals(planId))){
                dto = plan;
                break;
            }
        }
        return dto;
    }

    public boolean hasThisPlan(String planId){
        boolean hasP = false;
        List<MyPlanDto> plans;
        if (!TextUtils.isEmpty(PersonPre.getUserID())){
            plans = findAllLoginData(PersonPre.getUserID());
        }else {
            plans = findAllUnLoginData();
        }
        if (plans == null)return false;
        for (MyPlanDto plan:plans){
            // Only fromid is compared here, so a plan that getFromMyPlan finds through its planid
            // can still give false.
            if (!TextUtils.isEmpty(plan.getFromid()) && plan.getFromid().equals(planId)){
                hasP = true;
            }
        }
        return hasP;
    }
}
