/*
 * Fetches recommended boarding spots near the option's location with one HTTP GET and reports them
 * to a listener. requestRecommendSpots reads the option and listener fields set by the constructor
 * or setListenerAndOption. It builds either a plain or a signed query, depending on the shared
 * static web service key, and hands the URL to the NetManager singleton. The asynchronous callback
 * parses the body with parseRecommendSpot and maps the outcome to onRecommendspotSuc or
 * onRecommendspotFail. The callback reads the listener field when the response arrives, so a
 * setter call made while a request is in flight sends that result to the new listener.
 */
package com.tencent.recommendspot.recospot.model;

import com.tencent.navi.surport.net.NetBuilder;
import com.tencent.navi.surport.net.NetManager;
import com.tencent.navi.surport.net.NetResult;
import com.tencent.recommendspot.TMMRBDataManager;
import com.tencent.recommendspot.TMMRecommendedBoardManager;
import com.tencent.recommendspot.constant.MapApiUrls;
import com.tencent.recommendspot.recospot.bean.TMMRecommendSpotBean;
import com.tencent.recommendspot.util.ApiKeyUtil;
import com.tencent.recommendspot.util.SpotLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendedBoardModel {

    /**
     * Supplies the location and page size; when null, requestRecommendSpots logs and returns
     * without calling the listener.
     */
    TMMRecommendedBoardManager.TMMRecommendedBoardOption option;
    TMMRBDataManager.TMMRecommendedBoardListener listener;


    public RecommendedBoardModel(TMMRBDataManager.TMMRecommendedBoardListener listener, TMMRecommendedBoardManager.TMMRecommendedBoardOption option){
        this.listener = listener;
        this.option = option;
    }

    /**
     * Replaces both fields without cancelling anything; a request already sent reports to
     * whichever listener is set when its response arrives.
     */
    public void setListenerAndOption(TMMRBDataManager.TMMRecommendedBoardListener listener, TMMRecommendedBoardManager.TMMRecommendedBoardOption option){
        this.listener = listener;
        this.option = option;
    }

    public void requestRecommendSpots(){
        if (option == null){
            SpotLog.logDebug("TMMRecommendedBoardOption option : null");
            return;
        }
        String url ;
        // An absent or empty static webServiceKey selects the unsigned query; any other value
        // switches to the signed form built below.
        if (TMMRecommendedBoardManager.webServiceKey == null || TMMRecommendedBoardManager.webServiceKey.isEmpty()){
            StringBuffer sb = new StringBuffer();
            // The location value is whatever the option's LatLng toString produces, so the query
            // text follows that format.
            sb.append("?location=" + option.getLatlng().toString());
            sb.append("&user_id="+"haipai");
            sb.append("&key=" + ApiKeyUtil.getCarPreviewKey(TMMRecommendedBoardManager.mContext));
            sb.append("&page_size=" + option.getLimit());
            url = MapApiUrls.tppSearchUrl + sb.toString();
        }else{
            // Signed request: parameters are sorted by the TreeMap before signing
            TreeMap<String, String> param = new TreeMap<>();
            param.put("key", ApiKeyUtil.getCarPreviewKey(TMMRecommendedBoardManager.mContext));
            param.put("location", option.getLatlng().toString());
            param.put("page_size", option.getLimit() + "");
            param.put("user_id", "haipai");

            // The signature covers the service path and the parameters in sorted order, and the
            // loop below writes them in the same order (key, location, page_size, user_id) with
            // sig appended last, so what is signed matches what is sent.
            String sig = ApiKeyUtil.sign("/ws/tpp/v1/search?", param, TMMRecommendedBoardManager.webServiceKey);
            StringBuilder url_sb = new StringBuilder();
            url_sb.append(MapApiUrls.tppSearchUrl).append("?");
            for (String key : param.keySet()) {
                url_sb.append(key).append("=").append(param.get(key)).append("&");
            }
            url_sb.append("sig").append("=").append(sig);
            url = url_sb.toString();
        }

        // The id is a random int, and the callback below never checks requestId, so each response
        // is tied to its request only by the callback object that receives it.
        int netRequestId = new Random().nextInt();
        NetBuilder builder = new NetBuilder();
        builder.setUrl(url).setContentType("application/json");
        NetManager.getInstance().get(netRequestId, builder, new NetManager.OnNetCallback() {
            @Override
            public void onNetResult(int requestId, NetResult response) {
                if (response != null && response.success()) {
                    String data = response.getData();
                    // An empty body on a successful response counts as one that cannot be parsed.
                    if (data == null || data.isEmpty()) {
                        SpotLog.logDebugWithTag("tag_reco", "netResult data: pickupSpot" + data);
                        if (listener != null){
                            listener.onRecommendspotFail(2999, "内部错误");
                        }
                        return;
                    }
                    // A null bean means the body was not parseable JSON or an entry did not have
                    // the expected shape; both cases report 2999 below.
                    TMMRecommendSpotBean spotBean = parseRecommendSpot(data);
                    if (listener == null){
                        return;
                    }
                    if (spotBean == null){
                        listener.onRecommendspotFail(2999, "内部错误");
                    }else if (spotBean.getStatus() == 0){
                        listener.onRecommendspotSuc(spotBean.getData());
                    }else{
                        listener.onRecommendspotFail(spotBean.getStatus(), spotBean.getMessage());
                    }
                }else {
                    if (listener != null){
                        listener.onRecommendspotFail(1001, "网络错误");
                    }
                }
            }
        });
    }


    /**
     * Builds the bean from the response JSON. Status, message and request_id fall back to 0 or
     * empty text when absent, and a missing or empty data array yields an empty list, not null.
     * Each entry needs a location object with numeric lat and lng, and an ext field whose text is
     * a JSON object. Otherwise the exception is caught and the method returns null, dropping every
     * entry already parsed.
     */
    private TMMRecommendSpotBean parseRecommendSpot(String data){
        try {
            JSONObject jo = new JSONObject(data);
            TMMRecommendSpotBean bean = new TMMRecommendSpotBean();
            bean.setStatus(jo.optInt("status"));
            bean.setMessage(jo.optString("message"));
            bean.setRequest_id(jo.optString("request_id"));

            List<TMMRecommendSpotBean.BoardingPointBean> boardingPointBeanList = new ArrayList<>();
            JSONArray boardingPointArray = jo.optJSONArray("data");
            if (boardingPointArray == null || boardingPointArray.length() == 0){
                bean.setData(boardingPointBeanList);
                return bean;
            }
            for (int i=0; i<boardingPointArray.length(); i++){
                JSONObject boardingPointObj = boardingPointArray.optJSONObject(i);
                TMMRecommendSpotBean.BoardingPointBean boardingBean = new TMMRecommendSpotBean.BoardingPointBean();
                boardingBean.setTitle(boardingPointObj.optString("title"));
                TMMRecommendSpotBean.BoardingPointBean.LocationBean locationBean = new TMMRecommendSpotBean.BoardingPointBean.LocationBean();
                JSONObject locationObj = boardingPointObj.optJSONObject("location");
                locationBean.setLat(locationObj.getDouble("lat"));
                locationBean.setLng(locationObj.getDouble("lng"));
                boardingBean.setLocation(locationBean);
                boardingBean.setId(boardingPointObj.optString("id"));
                boardingBean.setPark_time(boardingPointObj.optInt("park_time"));
                boardingBean.setScore(boardingPointObj.optDouble("score"));
                boardingBean.setDistance(boardingPointObj.optInt("distance"));
                boardingBean.setAdcode(boardingPointObj.optLong("adcode"));
                // ext arrives as a string holding JSON, so it is parsed a second time and only its
                // cross value is kept.
                JSONObject ext_jo = new JSONObject(boardingPointObj.optString("ext"));
                boardingBean.setExt(ext_jo.optInt("cross"));
                boardingPointBeanList.add(boardingBean);
            }
            bean.setData(boardingPointBeanList);
            return bean;
        }catch (Exception e){
            SpotLog.logDebugWithTag("tag_reco", "jsonException："+e.getMessage());
        }
        return null;
    }

}
