/*
 * Queries the fences endpoint for the option's location, parses the nested reply and reports it
 * through an inner listener. requestTransportationHub reads the option and listener fields set by
 * the constructor or setOptionAndListener. It builds a plain or signed query based on the shared
 * static web service key and issues a GET via the NetManager singleton. The callback runs
 * parseTransportationHub. On success it may call onTraHubModel with a title and polygon summary
 * and then onTraHubBean with the full bean; failures go to onTraHubFail. The listener is called
 * here without a null check, so it must be set before a request is made.
 */
package com.tencent.recommendspot.recospot.model;

import com.tencent.navi.surport.net.NetBuilder;
import com.tencent.navi.surport.net.NetManager;
import com.tencent.navi.surport.net.NetResult;
import com.tencent.recommendspot.TMMRBDataManager;
import com.tencent.recommendspot.TMMRecommendedBoardManager;
import com.tencent.recommendspot.constant.MapApiUrls;
import com.tencent.recommendspot.recospot.bean.TMMTraHubBean;
import com.tencent.recommendspot.recospot.bean.TMMTraHubModel;
import com.tencent.recommendspot.util.ApiKeyUtil;
import com.tencent.recommendspot.util.SpotLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransportationHubModel {

    /**
     * Supplies the location; a null option makes the request return early with no callback.
     */
    private TMMRecommendedBoardManager.TMMRecommendedBoardOption option;

    /**
     * Must be non-null whenever a response can arrive, since every callback path calls it
     * directly.
     */
    private TMMRBDataManager.InnerTraHubListener listener;

    public TransportationHubModel(TMMRecommendedBoardManager.TMMRecommendedBoardOption option, TMMRBDataManager.InnerTraHubListener listener){
        this.option = option;
        this.listener = listener;
    }

    /**
     * Replaces both fields; a response to an earlier request is delivered to whichever listener is
     * set when it arrives.
     */
    public void setOptionAndListener(TMMRecommendedBoardManager.TMMRecommendedBoardOption option, TMMRBDataManager.InnerTraHubListener listener){
        this.option = option;
        this.listener = listener;
    }

    public void requestTransportationHub(){
        if (option == null){
            SpotLog.logDebug("TransportationHubModel option : null");
            return;
        }
        String url = "";
        if (TMMRecommendedBoardManager.webServiceKey == null || TMMRecommendedBoardManager.webServiceKey.isEmpty()){
            StringBuffer sb = new StringBuffer();
            // The location is the LatLng's toString in both branches; the signed branch gets the
            // same text by concatenating with an empty string.
            sb.append("?location=" + option.getLatlng().toString());
            String reqId = UUID.randomUUID() == null ? System.currentTimeMillis() + "" : UUID.randomUUID().toString();
            sb.append("&reqid="+ reqId);
            sb.append("&key=" + ApiKeyUtil.getHubKey(TMMRecommendedBoardManager.mContext));
            sb.append("&reqtime="+ System.currentTimeMillis() / 1000);
            url = MapApiUrls.fencesUrl + sb.toString();
        }else {
            // Signed request: parameters are sorted by the TreeMap before signing
            TreeMap<String, String> fencesParamsMap = new TreeMap<>();
            // Sorted order is key, location, reqid, reqtime, which is both the order signed and
            // the order written into the URL, with sig last.
            fencesParamsMap.put("key", ApiKeyUtil.getHubKey(TMMRecommendedBoardManager.mContext));
            fencesParamsMap.put("location", option.getLatlng() + "");
            String reqId = UUID.randomUUID() == null ? System.currentTimeMillis() + "" : UUID.randomUUID().toString();
            fencesParamsMap.put("reqid", reqId);
            fencesParamsMap.put("reqtime", System.currentTimeMillis() / 1000 + "");

            // Signing uses the fences path and the static web service key. The same map then
            // drives the URL, so the signed and sent parameters match.
            String sig = ApiKeyUtil.sign("/ws/tls/v1/tpp/fences?", fencesParamsMap, TMMRecommendedBoardManager.webServiceKey);
            StringBuilder url_sb = new StringBuilder();
            url_sb.append(MapApiUrls.fencesUrl).append("?");
            for (String key : fencesParamsMap.keySet()) {
                url_sb.append(key).append("=").append(fencesParamsMap.get(key)).append("&");
            }
            url_sb.append("sig").append("=").append(sig);
            url = url_sb.toString();
        }

        int netRequestId = new Random().nextInt();
        NetBuilder builder = new NetBuilder();
        builder.setUrl(url).setContentType("application/json");
        NetManager.getInstance().get(netRequestId, builder, new NetManager.OnNetCallback() {
            @Override
            public void onNetResult(int requestId, NetResult response) {
                if (response != null && response.success()){
                    String data = response.getData();
                    // As for board spots: 2999 when the body is empty or cannot be parsed, 1001
                    // when the request fails.
                    if (data == null || data.isEmpty()) {
                        SpotLog.logDebug("netResult data: transportation hub model" + data);
                        listener.onTraHubFail(2999, "内部错误");
                        return;
                    }
                    TMMTraHubBean bean = parseTransportationHub(data);
                    if (bean == null){
                        SpotLog.logDebug("netResult data: TMMTraHubBean is null");
                        listener.onTraHubFail(2999, "内部错误");
                        return;
                    }
                    // Success needs top-level status 0 and a data object. A body of
                    // {"status":0,"message":"ok"} with no data parses to a bean with null data, so
                    // it falls to the else branch and reports onTraHubFail(0, "ok").
                    if (bean.getStatus() == 0 && bean.getData() != null){
                        // A nonzero nested status is reported with the nested message; for
                        // example, data {"status":2,"message":"m"} gives onTraHubFail(2, "m").
                        if (bean.getData().getStatus() != 0){ // 请求失败
                            listener.onTraHubFail(bean.getData().getStatus(), bean.getData().getMessage());
                        }else{
                            TMMTraHubModel traHubModel = new TMMTraHubModel();
                            // The summary model is sent only when detail.data was parsed into a
                            // hub object; without it, onTraHubModel is skipped.
                            if (bean.getData().getDetail() != null && bean.getData().getDetail().getData() != null){
                                traHubModel.setTitle(bean.getData().getDetail().getData().getName());
                                traHubModel.setPolygon(bean.getData().getDetail().getData().getPolygon());
                                listener.onTraHubModel(traHubModel);
                            }
                                // onTraHubBean is called on every nested success, and when both
                                // callbacks fire the order is onTraHubModel first, then
                                // onTraHubBean.
                                listener.onTraHubBean(bean);
                        }
                    }else{
                        listener.onTraHubFail(bean.getStatus(), bean.getMessage());
                    }
                }else {
                    listener.onTraHubFail(1001, "网络错误");
                }
            }
        });
    }


    /**
     * Maps the reply into a TMMTraHubBean. A nonzero status returns a bean with only status and
     * message, and an absent data key returns a bean with null data. When detail has no data key,
     * the bean's detail holds only hit_hub_of_traffic. The method returns null on malformed JSON,
     * and when data lacks an integer status, detail is missing, or hub data lacks the sub_fence or
     * hit_sub_fence arrays.
     */
    public TMMTraHubBean parseTransportationHub(String data){
        try {
            JSONObject jsonObject = new JSONObject(data);
            TMMTraHubBean bean = new TMMTraHubBean();
            bean.setStatus(jsonObject.optInt("status"));
            bean.setMessage(jsonObject.optString("message"));
            if (bean.getStatus() != 0){
                return bean;
            }
            if (!jsonObject.has("data")){
                return bean;
            }
            JSONObject data_json = jsonObject.optJSONObject("data");
            TMMTraHubBean.TraObjBean traObjBean = new TMMTraHubBean.TraObjBean();
            // getInt makes the nested status mandatory: a missing or non-numeric value throws and
            // the method returns null.
            traObjBean.setStatus(data_json.getInt("status"));
            traObjBean.setMessage(data_json.optString("message"));
            JSONObject detail_json = data_json.optJSONObject("detail");
            TMMTraHubBean.TraObjBean.DetailBean detailBean = new TMMTraHubBean.TraObjBean.DetailBean();
            detailBean.setHit_hub_of_traffic(detail_json.optInt("hit_hub_of_traffic"));
            // Without a data key, the detail carries only hit_hub_of_traffic, and the callback
            // then skips onTraHubModel but still calls onTraHubBean.
            if (!detail_json.has("data")){
                traObjBean.setDetail(detailBean);
                bean.setData(traObjBean);
                return bean;
            }
            //有数据
            JSONObject detailDataJson = detail_json.optJSONObject("data");
            TMMTraHubBean.TraObjBean.DetailBean.TraHubBean traHubBean = new TMMTraHubBean.TraObjBean.DetailBean.TraHubBean();
            traHubBean.setName(detailDataJson.optString("name"));
            traHubBean.setPolygon(detailDataJson.optString("polygon"));
            // sub_fence and hit_sub_fence are both required once hub data exists; either one
            // missing yields null, discarding the fields already read.
            JSONArray subFenceArray = detailDataJson.optJSONArray("sub_fence");
            if (subFenceArray == null){
                return null;
            }
            List<TMMTraHubBean.TraObjBean.DetailBean.TraHubBean.SubFenceBean> subFenceBeans = new ArrayList<>();
            for (int i=0; i<subFenceArray.length(); i++){
                TMMTraHubBean.TraObjBean.DetailBean.TraHubBean.SubFenceBean subFenceBean = new TMMTraHubBean.TraObjBean.DetailBean.TraHubBean.SubFenceBean();
                // optJSONObject is called twice per entry; a non-object entry makes it return
                // null, the chained call throws, and the parse ends in null.
                subFenceBean.setId(subFenceArray.optJSONObject(i).optString("id"));
                subFenceBean.setName(subFenceArray.optJSONObject(i).optString("name"));
                subFenceBeans.add(subFenceBean);
            }
            JSONArray hitFencesArray = detailDataJson.optJSONArray("hit_sub_fence");
            if (hitFencesArray == null){
                return null;
            }
            List<TMMTraHubBean.TraObjBean.DetailBean.TraHubBean.HitSubFenceBean> hitSubFencesBeans = new ArrayList<>();
            for (int i=0; i<hitFencesArray.length(); i++){
                TMMTraHubBean.TraObjBean.DetailBean.TraHubBean.HitSubFenceBean hitSubFencesBean = new TMMTraHubBean.TraObjBean.DetailBean.TraHubBean.HitSubFenceBean();
                JSONObject hitFenceJson = hitFencesArray.getJSONObject(i);

                hitSubFencesBean.setId(hitFenceJson.optString("id"));
                hitSubFencesBean.setName(hitFenceJson.optString("name"));
                hitSubFencesBean.setPolygon(hitFenceJson.optString("polygon"));

                // getJSONArray makes each hit fence's data array mandatory, so a fence without it
                // throws and the whole parse yields null.
                JSONArray hitTraHubArray = hitFenceJson.getJSONArray("data");
                // An empty data array leaves this fence's data unset rather than holding an empty
                // list, so readers of HitSubFenceBean must handle null.
                if (hitTraHubArray != null && hitTraHubArray.length() != 0){
                    List<TMMTraHubBean.TraObjBean.DetailBean.TraHubBean.HitSubFenceBean.HitTraHubBean> traHubBeans = new ArrayList<>();
                    for (int j=0; j<hitTraHubArray.length(); j++){
                        TMMTraHubBean.TraObjBean.DetailBean.TraHubBean.HitSubFenceBean.HitTraHubBean hitTraHubBean = new TMMTraHubBean.TraObjBean.DetailBean.TraHubBean.HitSubFenceBean.HitTraHubBean();
                        JSONObject hitTraHubJson = hitTraHubArray.optJSONObject(j);
                        hitTraHubBean.setId(hitTraHubJson.optString("id"));
                        hitTraHubBean.setTitle(hitTraHubJson.optString("title"));
                        hitTraHubBean.setDistance(hitTraHubJson.optInt("distance"));
                        TMMTraHubBean.TraObjBean.DetailBean.TraHubBean.HitSubFenceBean.HitTraHubBean.LocationBean locationBean = new TMMTraHubBean.TraObjBean.DetailBean.TraHubBean.HitSubFenceBean.HitTraHubBean.LocationBean();
                        // A hit item without a location object throws here and voids the whole
                        // result, while absent lat or lng values fall back to NaN through
                        // optDouble.
                        locationBean.setLat(hitTraHubJson.optJSONObject("location").optDouble("lat"));
                        locationBean.setLng(hitTraHubJson.optJSONObject("location").optDouble("lng"));
                        hitTraHubBean.setLocation(locationBean);
                        traHubBeans.add(hitTraHubBean);
                    }
                    hitSubFencesBean.setData(traHubBeans);
                }
                hitSubFencesBeans.add(hitSubFencesBean);
            }
            traHubBean.setSub_fence(subFenceBeans);
            traHubBean.setHit_sub_fence(hitSubFencesBeans);
            detailBean.setData(traHubBean);
            traObjBean.setDetail(detailBean);
            bean.setData(traObjBean);
            return bean;
        }catch (Exception e){
            // Exceptions are only logged; the caller receives null, which the callback reports as
            // 2999.
            SpotLog.logDebug("jsonException："+e.getMessage());
        }
        return null;
    }

}
