/*
 * Turns signed server responses into per-group configuration and merges group diffs into a cache
 * keyed by group name. createConfig handles a full response whose json field is a string, while
 * parseBatchDiffData handles a response whose json field is an object of per-group diffs. Both
 * return null unless ret is 0 and the Signer's signature over the json text equals the response's
 * signature. mergeCacheAndLocal applies each group diff to the caller's cache and appends to the
 * caller's refreshList and exceptionGroups. Groups whose item count disagrees with the server are
 * reported through checkException, then emptied and reset to version 0.
 */
package com.ximalaya.ting.android.configurecenter.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.ximalaya.ting.android.configurecenter.api.Signer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Config {
    public int ret;
    public String msg;
    public String signature;
    /**
     * json keeps the group text exactly as the signature covered it; groups holds the same text
     * parsed and keyed by group name.
     */
    public String json;
    @SerializedName("json")
    public ArrayMap<String, Group> groups;

    /**
     * A nonzero ret returns before the signature is read. A missing field, a signature mismatch or
     * unreadable group text also returns null, so a non-null result always carries parsed groups.
     */
    @Nullable
    public static Config createConfig(@NonNull String json, Signer signer) {
        Config config = new Config();
        try {
            JSONObject jsonObject = new JSONObject(json);
            config.ret = jsonObject.getInt("ret");
            if (config.ret != 0) {
                return null;
            }
            config.signature = jsonObject.getString("signature");
            config.json = jsonObject.getString("json");
            Map<String, String> params = new HashMap<>();
            // The text is signed as received, as a string, under the single key json; it is parsed
            // into groups only after the check passes.
            params.put("json", config.json);
            String sign = signer.sign(params);
            boolean validSign = config.signature.equals(sign);
            if (!validSign) {
                return null;
            }
            Gson gson = new Gson();
            config.groups = gson.fromJson(config.json, new TypeToken<ArrayMap<String, Group>>() {
            }.getType());
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return config;
    }

    /**
     * Here json is an object, so the signed text is Gson's compact re-serialization of it rather
     * than the original bytes. Besides a nonzero ret or a mismatch, an empty diff map or any
     * exception also gives null, and exceptions are dropped silently. A returned Diff therefore
     * always has at least one group.
     */
    public static Diff parseBatchDiffData(String json, Signer signer) {
        Config config = new Config();
        try {
            JsonParser jsonParser = new JsonParser();
            JsonObject jsonObject = jsonParser.parse(json).getAsJsonObject();
            config.ret = jsonObject.get("ret").getAsInt();
            if (config.ret != 0) {
                return null;
            }
            config.signature = jsonObject.get("signature").getAsString();
            JsonObject dataObject = jsonObject.get("json").getAsJsonObject();
            String rawDataString = dataObject.toString();
            Map<String, String> params = new HashMap<>();
            params.put("json", rawDataString);
            String sign = signer.sign(params);
            if (!config.signature.equals(sign)) {
                return null;
            }
            Diff diff = new Diff();
            Gson gson = new Gson();
            diff.diff = gson.fromJson(rawDataString, new TypeToken<ArrayMap<String, Diff.DiffData>>() {
            }.getType());
            if (diff.diff == null || diff.diff.size() <= 0) {
                return null;
            }
            return diff;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Each diff entry names a group. The cached group is created if absent, and its items are then
     * reset, or patched by adding, updating and deleting items, and finally checked against the
     * server's itemNum. The result is true when any group's cached content changed, was cleared or
     * was reported. A null diff.diff throws here, outside the per-group try, so callers should
     * pass only a Diff returned by parseBatchDiffData.
     */
    public static boolean mergeCacheAndLocal(Diff diff, ArrayMap<String, Group> cache, @NonNull List<String> refreshList, @NonNull List<ExceptionGroup> exceptionGroups, int exceptionCount) throws Exception {
        boolean updated = false;
        for (ArrayMap.Entry<String, Diff.DiffData> entry : diff.diff.entrySet()) {
            try {
                Diff.DiffData diffData = entry.getValue();
                // The group name is copied into the DiffData so that later steps and refreshList
                // can use it.
                diffData.groupName = entry.getKey();
                diffData.parseDiffItems();
                Group group = cache.get(entry.getKey());
                if (group == null) {
                    group = new Group();
                    cache.put(entry.getKey(), group);
                }
                int itemNum = diffData.itemNum;

                //判断组是否刷新
                group.refresh = diffData.refresh;
                // A refresh discards the cached group, setting version 0 and no items, and adds
                // its name to refreshList; none of the add, update or delete lists are applied to
                // it.
                if (diffData.refresh) {
                    refreshList.add(diffData.groupName);
                    group.version = 0;
                    group.items.clear();
                    updated = true;
                    continue;
                }
                // The count is taken before the patch, so the later count check runs only for
                // groups that already held items; a group that starts empty is not checked.
                boolean hasItems = group.items.size() != 0;
                boolean isGroupChange = false;
                //执行本地缓存更新和刷新
                if (diffData.diffItems != null && diffData.diffItems.size() > 0) {
                    //add
                    List<Item> add = diffData.diffItems.get("addItems");
                    if (add != null && add.size() > 0) {
                        // Added items are appended without checking names, so an add that repeats
                        // a cached name leaves two items with that name.
                        group.items.addAll(add);
                        isGroupChange = true;
                    }
                    //改
                    List<Item> update = diffData.diffItems.get("updateItems");
                    if (update != null && update.size() > 0) {
                        // Only the first cached item with a matching name is updated, in place; an
                        // update for a name not in the cache is appended as a new item. A
                        // non-empty update list marks the group as changed even if nothing
                        // matched.
                        for (Item item : update) {
                            boolean isNew = true;
                            for (Item item1 : group.items) {
                                if (item1.name.equals(item.name)) {
                                    isNew = false;
                                    isGroupChange = true;
                                    group.version = diffData.version;
                                    item1.update(item);
                                    break;
                                }
                            }
                            //主要是修改没有的，就新增
                            if (isNew) {
                                group.items.add(item);
                            }
                        }
                        isGroupChange = true;
                    }
                    //删
                    List<Item> delete = diffData.diffItems.get("deleteItems");
                    if (delete != null && delete.size() > 0) {
                        List<Item> deleteTemp = new ArrayList<>();
                        for (Item item : delete) {
                            // Every cached item with a matching name is collected, so duplicates
                            // are all removed; the items are collected first and removed
                            // afterwards to avoid changing the list while it is being iterated.
                            for (Item item1 : group.items) {
                                if (item1.name.equals(item.name)) {
                                    deleteTemp.add(item1);
                                }
                            }
                        }
                        if (deleteTemp.size() > 0) {
                            group.items.removeAll(deleteTemp);
                        }

                        isGroupChange = true;
                    }
                    if (isGroupChange) {
                        if (!group.refresh) {
                            //更新为最新缓存版本
                            group.version = diffData.version;
                        } else {
                            group.items.clear();
                        }
                        //isGroupChange表示该缓存进行了变化
                        updated = true;
                    } else {
                        // Even with no change, the cached version moves to the diff's version.
                        group.version = diffData.version;
                    }
                    // An itemNum of 0 means the server holds no items, so the cache is emptied
                    // outright. The default of -1, used when the server sends no count, falls to
                    // the count check, which ignores negative values.
                    if (itemNum == 0) {
                        group.items.clear();
                        updated = true;
                    } else if (hasItems) {//数量对比，判断为异常
                        if (checkException(group, diffData.groupName, itemNum, exceptionGroups, exceptionCount)) {
                            updated = true;
                        }
                    }
                } else if (hasItems) {//数量对比，判断为异常
                    //如果有旧版本，如果判断出来有误，则也需要记录异常

                    if (checkException(group, diffData.groupName, itemNum, exceptionGroups, exceptionCount)) {
                        updated = true;
                    }
                    //保存版本号到配置,异常的话版本号为0
                }

                cache.put(entry.getKey(), group);


            } catch (Exception e) {
                // A failure in one group is printed and the loop moves on, so groups merged
                // earlier keep their changes, and so may part of this group.
                e.printStackTrace();
            }
        }
        return updated;
    }

    /**
     * Reports a group only when it is not refreshing, its item count differs from itemNum, and
     * exceptionCount is below 1. A report records the name, the current version, both counts and
     * the item names, then empties the group and sets its version to 0. It returns true only when
     * it reported the group.
     */
    private static boolean checkException(Group group, String groupName, int itemNum, List<ExceptionGroup> exceptionGroups, int exceptionCount) throws  Exception{
        boolean updated = false;
        if(!group.refresh){
            // exceptionCount acts as a gate: only a value of 0 or below allows a report, and each
            // group found wrong in this pass is added.
            if (isException(group.items.size(), itemNum) && exceptionCount < 1) {
                //统计异常
                ExceptionGroup exceptionGroup = new ExceptionGroup();
                exceptionGroup.groupName = groupName;
                exceptionGroup.version = group.version;
                exceptionGroup.clientItemNum = group.items.size();
                exceptionGroup.serverItemNum = itemNum;

                StringBuilder itemValues = new StringBuilder();
                for (Item item : group.items) {
                    // Every name is followed by a comma, so a and b give "a,b,".
                    itemValues.append(item.name).append(",");
                }
                String values = itemValues.toString();
                // A list longer than 16 * 1024 characters is left out, and the report keeps only
                // the counts.
                if (values.length() <= 16 * 1024) {
                    exceptionGroup.itemValues = values;
                }
                exceptionGroups.add(exceptionGroup);
                //异常报告后，清空对应数据，保证异常组被清理掉
                group.items.clear();
                group.version = 0;
                updated = true;
            }
        }
        return updated;
    }


    /**
     * Returns false without a Signer. Otherwise it maps lower-cased item names to values, where a
     * later duplicate name overwrites an earlier one, and signs that map; the group counts as
     * wrong when the result differs from clientSign. With a null clientSign it falls back to
     * comparing counts.
     */
    private static boolean isExceptionGroup(Signer mSigner, Group exceptionGroup, String clientSign, int itemNum) throws Exception {
        if (mSigner == null) {
            return false;
        }
        Map<String, String> map = new HashMap<>(exceptionGroup.items.size());
        for (Item item : exceptionGroup.items) {
            String itemName = item.name.toLowerCase();
            String itemValue = item.value;
            map.put(itemName, itemValue);
        }
        if (clientSign == null) {
            return isException(exceptionGroup.items.size(), itemNum);
        }
        String serverSign = mSigner.sign(map);
        return !clientSign.equals(serverSign);
    }

    /**
     * A negative itemNum means no count was given and is never an error; otherwise the counts must
     * match. For example, (2, -1) gives false, (0, 0) gives false and (2, 3) gives true.
     */
    private static boolean isException(int itemSize, int itemNum) throws Exception {
        if (itemNum < 0) {
            return false;
        }
        if (itemSize == 0 && itemNum == 0) {
            return false;

        } else {
            return itemSize != itemNum;
        }
    }


}
