/*
 * Loads a list of persons for a selection screen. Callers set the data source, listener, cache key
 * and any preselection, then call load. load resets every list and runs the query on AsyncLoader
 * while a loading dialog is shown. The background step builds an excluded list from the cache plus
 * the preselected persons and reads persons for the category from the data source. It then clears
 * isShowInSelectViewBottm on entries matching the exclusions. onSuccess hands the persons and the
 * excluded list to the listener and dismisses the dialog.
 */
package app.person.select;

import android.app.Activity;
import android.content.Context;

import com.melvenix.android.network.exception.AbsException;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.utils.DataUtils;

import base.ActivityUtils;
import base.LoadingDialogManager;
import base.PersonFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import task.AsyncLoader;

import datasource.PersonDataSource;

import listener.PersonListener;

public class PersonSelector {

    /**
     * Accumulates delivered results; reset by initLists on every load and then handed to the
     * listener.
     */
    private List<PersonDetail> selectedList;

    private List<PersonDetail> cachedList;

    /**
     * Only the "*" key is ever created, in initLists; cached persons are appended to it.
     */
    private TreeMap<String, List<PersonDetail>> groupedMap;

    private PersonDataSource dataSource;

    private PersonListener listener;

    private String category;
    private boolean excludeSelected;
    private boolean excludeByIds;
    private String cacheKey;
    /**
     * Replaced during loading with the cache's list for cacheKey, then extended with the
     * preselected persons.
     */
    private List<PersonDetail> excludedList = null;
    private List<PersonDetail> preselected;
    private List<String> preselectedUserIds;

    /**
     * When true, the category's raw query result is used without normalising or filtering.
     */
    private boolean useSourceOnly = false;
    private ArrayList<String> excludedIds;
    /**
     * Must be an Activity, because loadPersons casts it to one to show the dialog.
     */
    private Context context;

    public PersonSelector(Context context, String category, boolean excludeSelected,
                          boolean excludeByIds, ArrayList<String> excludedIds) {
        this.context = context;
        this.category = category;
        this.excludeSelected = excludeSelected;
        this.excludeByIds = excludeByIds;
        this.excludedIds = excludedIds;
    }

    private List<PersonDetail> typeAList;

    private List<PersonDetail> typeBList;

    private void loadPersons() {
        // The cast throws a ClassCastException if the context is not an Activity.
        LoadingDialogManager.getInstance().showLoading((Activity) context, "", true, true);
        AsyncLoader.runAsync(null, new AsyncLoader.LoadCallback<Object>() {
            List<PersonDetail> result;

            @Override
            public void onFail(Object obj, AbsException e) {
                // When the activity is finishing, the callback returns before touching the dialog.
                if (ActivityUtils.isFinishing(context))
                    return;
                LoadingDialogManager.getInstance().dismissLoading();
            }

            @Override
            public void doInBackground(Object obj) throws AbsException {
                //deal excluded list
                excludedList = Cache.getPersonsByKey(cacheKey);

                if (preselected != null && preselected.size() > 0) {
                    if (excludedList == null)
                        excludedList = new ArrayList<PersonDetail>();
                    // Preselected persons are added so that they count as excluded in
                    // filterPersons and are passed to onExcludedLoaded.
                    excludedList.addAll(preselected);
                }
                // query the persons from cache
                cachedList = Cache.getCachedPersons();
                if (cachedList != null && cachedList.size() > 0) {
                    // Relies on initLists having created the "*" entry, so loadPersons is only
                    // valid after load has reset the lists.
                    List<PersonDetail> all = groupedMap.get("*");
                    all.addAll(cachedList);
                }

                // useSourceOnly takes priority over the category checks, and its result skips
                // DataUtils.normalize and PersonFilter.
                if (useSourceOnly) {
                    // query the persons from typeA
                    typeAList = dataSource.getDao().queryByCategory(category);
                    result = typeAList;

                } else if ("A".equals(category)) {
                    // query the persons from typeA
                    typeAList = dataSource.getDao().queryByCategory(category);
                    typeAList = DataUtils.normalize(typeAList);
                    if (typeAList != null) {
                        // do filter
                        result = PersonFilter.filter(typeAList, category);
                    }
                } else if ("B".equals(category)) {
                    // query the persons from typeB
                    typeBList = dataSource.getDao().queryByCategory(category);
                    typeBList = DataUtils.normalize(typeBList);
                    // For "B", an empty or null query leaves result null and a null filter result
                    // becomes an empty list; for "A", a null filter result stays null.
                    if (typeBList != null && typeBList.size() > 0) {
                        // do filter
                        result = PersonFilter.filter(typeBList, category);
                        if (result == null) {
                            result = new ArrayList<PersonDetail>();
                        }
                    }
                }

                // Any category other than "A" or "B" leaves result null. filterPersons returns
                // null for null or empty input, so an empty result reaches the listener as null.
                result = filterPersons(result);
            }

            @Override
            public void onSuccess(Object obj) {
                if (ActivityUtils.isFinishing(context))
                    return;
                // The listener receives selectedList with the new results appended, or null when
                // there are none.
                if (listener != null && result != null) {
                    selectedList.addAll(result);
                    listener.onPersonsLoaded(selectedList);
                } else if (listener != null) {
                    listener.onPersonsLoaded(result);
                }
                if (listener != null) {
                    // The excluded list is delivered even when no persons were found.
                    listener.onExcludedLoaded(excludedList);
                }
                LoadingDialogManager.getInstance().dismissLoading();
            }
        });
    }

    private void initLists() {
        selectedList = new ArrayList<>();
        cachedList = new ArrayList<>();
        typeBList = new ArrayList<>();
        typeAList = new ArrayList<>();
        excludedList = new ArrayList<>();
        groupedMap = new TreeMap<>();
        groupedMap.put("*", new ArrayList<PersonDetail>());
    }

    /**
     * Copies the list, but the PersonDetail objects themselves are shared, so the hide flag is set
     * on the originals. excludeSelected with a non-empty excluded list takes priority; the id list
     * is checked only when that branch does not apply. Matching by excludedList.contains uses
     * PersonDetail equality.
     */
    private List<PersonDetail> filterPersons(List<PersonDetail> typelist) {
        List<PersonDetail> resultList = null;
        if (typelist != null && typelist.size() > 0) {
            resultList = new ArrayList<PersonDetail>();
            resultList.addAll(typelist);
            if (excludeSelected && excludedList != null && excludedList.size() > 0) {
                for (int i = 0; i < resultList.size(); i++) { // the excluded id
                    // are not included in
                    // the selected
                    if (excludedList.contains(resultList.get(i))) {
                        resultList.get(i).isShowInSelectViewBottm = false;
                    }
                }
            } else if (excludeByIds && excludedIds != null && excludedIds.size() > 0) {
                for (int i = 0; i < resultList.size(); i++) { // the excluded id
                    // are not included in
                    // the selected
                    if (excludedIds.contains(resultList.get(i).id)) {
                        resultList.get(i).isShowInSelectViewBottm = false;
                    }
                }
            }

            // hide persons whose user ids were preselected

            if (preselectedUserIds != null && preselectedUserIds.size() > 0) {
                // The preselected user-id check runs regardless of the two branches above and
                // compares against getExtPersonWbUserId.
                for (int i = 0; i < resultList.size(); i++) { // the excluded id
                    // are not included in
                    // the selected
                    if (preselectedUserIds.contains(resultList.get(i).getExtPersonWbUserId())) {
                        resultList.get(i).isShowInSelectViewBottm = false;
                    }
                }
            }
        }
        return resultList;
    }

    /**
     * setDataSource must be called first for useSourceOnly or for the "A" and "B" categories,
     * because those branches read the data source's DAO.
     */
    public void load() {

        initLists();

        loadPersons();
    }

    /**
     * Stores a new list holding the given persons; null gives an empty list.
     */
    public void setPreselected(List<PersonDetail> preselected) {
        this.preselected = new ArrayList<PersonDetail>();
        if (preselected != null) {
            this.preselected.addAll(preselected);
        }
    }

    /**
     * Stores a new list holding the given ids; null gives an empty list.
     */
    public void setPreselectedUserIds(List<String> preselectedUserIds) {
        this.preselectedUserIds = new ArrayList<String>();
        if (preselectedUserIds != null) {
            this.preselectedUserIds.addAll(preselectedUserIds);
        }
    }

    public void setListener(PersonListener listener) {
        this.listener = listener;
    }

    public void setDataSource(PersonDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void setCacheKey(String key) {
        cacheKey = key;
    }

    public void setUseSourceOnly(boolean useSourceOnly) {
        this.useSourceOnly = useSourceOnly;
    }

}
