/*
 * Looks up the sub hub around a point for a given fence id with one HTTP GET and reports the
 * parsed result to a sub hub listener. requestSubHub reads the fence id, location and listener set
 * by the constructor or setRequestParams. It builds a plain or signed query, depending on the
 * shared static web service key, and sends it through the NetManager singleton. The callback
 * parses the body with parseSubHub and calls onSubHubSuc or onSubHubFail, checking the listener
 * for null before each call. The listener field is read when the response arrives, so resetting
 * parameters mid-request redirects that response.
 */
package com.tencent.recommendspot.recospot.model;

import com.tencent.navi.surport.net.NetBuilder;
import com.tencent.navi.surport.net.NetManager;
import com.tencent.navi.surport.net.NetResult;
import com.tencent.recommendspot.TMMRBDataManager;
import com.tencent.recommendspot.TMMRecommendedBoardManager;
import com.tencent.recommendspot.constant.MapApiUrls;
import com.tencent.recommendspot.recospot.bean.TMMSubTraHubBean;
import com.tencent.recommendspot.util.ApiKeyUtil;
import com.tencent.recommendspot.util.SpotLog;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubHubModel {
    /**
     * Only latlng is checked before a request; fenceId is placed into the query as given.
     */
    String fenceId;
    /**
     * Required: requestSubHub returns without any callback when it is null.
     */
    LatLng latlng;
    TMMRBDataManager.TMMSubHubListener subHubListener;

    public SubHubModel(String fenceId, LatLng latLng, TMMRBDataManager.TMMSubHubListener subHubListener){
        this.subHubListener = subHubListener;
        this.fenceId = fenceId;
        this.latlng = latLng;
    }

    /**
     * Overwrites all three fields at once; a request already in flight reports to the listener
     * held here when its response arrives.
     */
    public void setRequestParams(String fenceId, LatLng latLng, TMMRBDataManager.TMMSubHubListener subHubListener){
        this.subHubListener = subHubListener;
        this.fenceId = fenceId;
        this.latlng = latLng;
    }

    public void requestSubHub(){
        if (latlng == null){
            SpotLog.logDebug("SubHubModel latlng : null");
            return;
        }
        String url = "";
        if (TMMRecommendedBoardManager.webServiceKey == null || TMMRecommendedBoardManager.webServiceKey.isEmpty()){
            StringBuffer sb = new StringBuffer();
            // The location is formatted explicitly as latitude,longitude; for example, a point at
            // 39.9, 116.4 gives location=39.9,116.4.
            sb.append("?location=" + latlng.getLatitude() + "," + latlng.getLongitude());
            sb.append("&fence_id=" + fenceId);
            sb.append("&key=" +  ApiKeyUtil.getSubhubKey(TMMRecommendedBoardManager.mContext));

            // Each request carries a fresh reqid and a reqtime in whole seconds, so a clock
            // reading of 1234567 ms is sent as reqtime 1234.
            String reqId = UUID.randomUUID() == null ? System.currentTimeMillis() + "" : UUID.randomUUID().toString();
            sb.append("&reqid="+ reqId);
            sb.append("&reqtime="+ System.currentTimeMillis() / 1000);
            url = MapApiUrls.tlsSearchUrl + sb.toString();
        }else {
            // Signed request: parameters are sorted by the TreeMap before signing
            TreeMap<String, String> subhubParamsMap = new TreeMap<>();
            // Keys sort as fence_id, key, location, reqid, reqtime, and the URL loop below emits
            // them in that order before appending sig.
            subhubParamsMap.put("fence_id", fenceId);
            subhubParamsMap.put("key", ApiKeyUtil.getSubhubKey(TMMRecommendedBoardManager.mContext));
            subhubParamsMap.put("location", latlng.getLatitude() +"," + latlng.getLongitude());
            String reqId = UUID.randomUUID() == null ? System.currentTimeMillis() + "" : UUID.randomUUID().toString();
            subhubParamsMap.put("reqid", reqId);
            subhubParamsMap.put("reqtime", System.currentTimeMillis() / 1000 + "");

            // The signature is computed over the path and the sorted map with the static web
            // service key. The map must not change between signing and building the URL, or the
            // signed and sent parameters would differ.
            String sig = ApiKeyUtil.sign("/ws/tls/v1/tpp/search?", subhubParamsMap, TMMRecommendedBoardManager.webServiceKey);
            StringBuilder url_sb = new StringBuilder();
            url_sb.append(MapApiUrls.tlsSearchUrl).append("?");
            for (String key : subhubParamsMap.keySet()) {
                url_sb.append(key).append("=").append(subhubParamsMap.get(key)).append("&");
            }
            url_sb.append("sig").append("=").append(sig);
            url = url_sb.toString();
        }

        int netRequestId = new Random().nextInt();
        NetBuilder builder = new NetBuilder();
        builder.setUrl(url).setContentType("application/json");
        NetManager.getInstance().get(netRequestId, builder, new NetManager.OnNetCallback() {
            @Override
            public void onNetResult(int requestId, NetResult result) {
                // As for board spots: 2999 when the body is empty or cannot be parsed, 1001 when
                // the request fails.
                if (result != null && result.success()){
                    String data = result.getData();
                    if (data == null || data.isEmpty()) {
                        SpotLog.logDebugWithTag("tag_reco", "netResult data: subHub" + data);
                        if (subHubListener != null ){
                            subHubListener.onSubHubFail(2999, "内部错误");
                        }
                        return;
                    }
                    // parseSubHub returns null for malformed bodies, so both unparseable JSON and
                    // a missing data block end in 2999 here.
                    TMMSubTraHubBean bean = parseSubHub(data);
                    if (bean == null){
                        SpotLog.logDebugWithTag("tag_reco", "TMMSubTraHubBean fromJson : null");
                        if (subHubListener != null ){
                            subHubListener.onSubHubFail(2999, "内部错误");
                        }
                        return;
                    }
                    // Only the top-level status decides success; the nested data status and
                    // message reach the listener inside the bean without being checked here.
                    if (bean.getStatus() == 0){
                        if (subHubListener != null ){
                            subHubListener.onSubHubSuc(bean.getData());
                        }
                    }else{
                        if (subHubListener != null ){
                            subHubListener.onSubHubFail(bean.getStatus(), bean.getMessage());
                        }
                    }
                }else if (subHubListener != null ){
                    subHubListener.onSubHubFail(1001, "网络错误");
                }
            }
        });

    }



    /**
     * A nonzero status returns the bean with only status and message set. Otherwise returns null
     * when the body is not JSON, when data or detail.data is absent, when detail is missing, or
     * when any entry lacks a location object. An empty detail.data array gives an empty list.
     */
    private TMMSubTraHubBean parseSubHub(String data){
        try {
            TMMSubTraHubBean bean = new TMMSubTraHubBean();
            JSONObject jsonObject = new JSONObject(data);
            bean.setStatus(jsonObject.optInt("status"));
            bean.setMessage(jsonObject.optString("message"));
            if (bean.getStatus() != 0){
                return bean;
            }
            JSONObject bean_data = jsonObject.optJSONObject("data");
            if (bean_data == null){
                return null;
            }
            TMMSubTraHubBean.DataBeanX subBeanX = new TMMSubTraHubBean.DataBeanX();
            // The nested status and message are copied as is; unlike the top-level status, a
            // nonzero value here does not stop parsing.
            subBeanX.setStatus(bean_data.optInt("status"));
            subBeanX.setMessage(bean_data.optString("message"));
            TMMSubTraHubBean.DataBeanX.DetailBean subHubDetailBean = new TMMSubTraHubBean.DataBeanX.DetailBean();
            JSONObject subHubDetail = bean_data.getJSONObject("detail");
            subHubDetailBean.setName(subHubDetail.optString("name"));
            subHubDetailBean.setRequest_id(subHubDetail.optString("request_id"));
            // The polygon is kept as the raw string from the response, with no parsing of its
            // points.
            subHubDetailBean.setPolygon(subHubDetail.optString("polygon"));
            List<TMMSubTraHubBean.DataBeanX.DetailBean.DataBean> subHubDetailDataBeans = new ArrayList<>();
            JSONArray detailDataArray = subHubDetail.optJSONArray("data");
            if (detailDataArray == null){
                return null;
            }
            // An array element that is not an object makes optJSONObject return null and the next
            // call throw, so the whole result becomes null.
            for (int i=0; i<detailDataArray.length(); i++){
                JSONObject detailDataJson = detailDataArray.optJSONObject(i);
                TMMSubTraHubBean.DataBeanX.DetailBean.DataBean detailDataBean = new TMMSubTraHubBean.DataBeanX.DetailBean.DataBean();
                detailDataBean.setId(detailDataJson.optString("id"));
                detailDataBean.setDistance(detailDataJson.optInt("distance"));
                detailDataBean.setTitle(detailDataJson.optString("title"));

                JSONObject locationJo = detailDataJson.getJSONObject("location");
                TMMSubTraHubBean.DataBeanX.DetailBean.DataBean.LocationBean locationBean = new TMMSubTraHubBean.DataBeanX.DetailBean.DataBean.LocationBean();
                locationBean.setLat(locationJo.optDouble("lat"));
                locationBean.setLng(locationJo.optDouble("lng"));
                detailDataBean.setLocation(locationBean);

                subHubDetailDataBeans.add(detailDataBean);
            }
            subHubDetailBean.setData(subHubDetailDataBeans);
            subBeanX.setDetail(subHubDetailBean);
            bean.setData(subBeanX);
            return bean;
        }catch (Exception e){
            // Parse failures are only logged under tag_reco; the caller sees null and reports
            // 2999.
            SpotLog.logDebugWithTag("tag_reco", "jsonException："+e.getMessage());
        }
        return null;
    }

}
