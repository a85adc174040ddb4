/*
 * Turns each call into an endpoint URL and hands it, with the caller's token and callback, to a
 * new per-resource helper object that performs the request. Most methods append a resource path to
 * BASE_URL, then either an id path segment or a query string of device, start_time, end_time and
 * no_page. Create and update methods first load the body fields into that same helper through a
 * setter, then call its request method. Nothing is shared between calls, and results arrive only
 * through the callback. Two JSON helpers build object text from string pairs.
 */
package com.SelvoVo;

import android.util.Log;

import com.SelvoVo.account.Account;
import com.SelvoVo.account.AccountPassword;
import com.SelvoVo.contract.Contract;
import com.SelvoVo.device.Device;
import com.SelvoVo.devicebinding.DeviceBinding;
import com.SelvoVo.devicetype.DeviceType;
import com.SelvoVo.eventarchive.ArchivesList;
import com.SelvoVo.eventrecording.EventRecording;
import com.SelvoVo.eventtypes.EventType;
import com.SelvoVo.fulltimerecording.FullTimeRecording;
import com.SelvoVo.invoice.Invoice;
import com.SelvoVo.logout.Logout;
import com.SelvoVo.payment.Payment;
import com.SelvoVo.paymenttype.PaymentType;
import com.SelvoVo.playback.Playback;
import com.SelvoVo.product.Product;
import com.SelvoVo.producttype.ProductType;
import com.SelvoVo.util.AddDeviceResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member here is static and no instance state exists, so callers use the class directly and
 * never construct it.
 */
public class VS3Method {
    /**
     * Prefix for every endpoint here except logout; each appended path starts with a slash, so
     * BASE_URL + "/devices/" yields the full collection URL.
     */
    private static final String BASE_URL = "https://vsaas-gateway.example/api/v1";

    /**
     * Plain callback that receives the response body as text rather than a parsed type; payment
     * types, invoices and the device binding add and update calls use it.
     */
    public interface OnHttpResp {
        void OnResponse(String respString);

        void OnFail(String errorMsg);
    }

    /**
     * Builds a one-member JSON object, so ("name", "cam1") gives {"name":"cam1"}. On a
     * JSONException the stack trace is printed and the still-empty object is returned as "{}", so
     * callers never see the exception.
     */
    public static String stringToJson(String key, String value) {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only the key is logged at info level, not the value (it may be a password).
        Log.i("VS3Method", " stringToJson == "+ key);
        return jsonData.toString();
    }

    /**
     * Copies every entry of the map into one JSON object. Key order in the output follows HashMap
     * iteration, not the order of insertion. A failing put skips the remaining entries, and the
     * partial object is returned. A null map throws NullPointerException, because only
     * JSONException is caught.
     */
    public static String stringsToJson(HashMap<String, String> bodys) {
        JSONObject jsonObject = new JSONObject();
        try {
            for (Map.Entry<String, String> entry:bodys.entrySet()) {
                jsonObject.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only the keys are logged, not the values (they may hold a password).
        Log.i("VS3Method", "More string to Json == " + bodys.keySet());
        return jsonObject.toString();
    }

    /**
     * Lists the collection; the URL ends with a slash and carries no id or query string.
     */
    public static void getAccounts(String token, Account.OnAccountsResp onResp) {
        String url = BASE_URL + "/accounts/";
        Account account = new Account();
        account.getAccounts(url, token, onResp);
    }

    /**
     * The int id is concatenated into the path, so accountID 42 gives BASE_URL + "/accounts//42/".
     */
    public static void getAccountDetail(String token, int accountID, Account.OnAccountResp onResp) {
        String url = BASE_URL + "/accounts//" + accountID + "/";
        Account account = new Account();
        account.getAccountDetail(url, token, onResp);
    }

    /**
     * The Account is new on each call, so setAccountInfo must run before updateAccount or the
     * update carries none of the caller's data.
     */
    public static void updateAccount(String token, int accountID, String accountInfo, Account.OnAccountResp onResp) {
        String url = BASE_URL + "/accounts//" + accountID + "/";
        Account account = new Account();
        account.setAccountInfo(accountInfo);
        account.updateAccount(url, token, onResp);
    }

    /**
     * No password value passes through this method. The helper receives only the URL, token and
     * callback, so any body it sends is formed inside AccountPassword.
     */
    public static void updateAccountPassword(String token, AccountPassword.OnChangePasswordResp onResp) {
        String url = BASE_URL + "/account/profile/";
        AccountPassword accountPassword = new AccountPassword();
        accountPassword.updateAccountPassword(url, token, onResp);
    }

    /**
     * List and add share this collection URL. They differ only in which helper method runs and in
     * the fields that addDeviceType loads first.
     */
    public static void listDeviceTypes(String token, DeviceType.OnDeviceTypesResp onResp) {
        String url = BASE_URL + "/device/types/";
        DeviceType deviceType = new DeviceType();
        deviceType.listDeviceTypes(url, token, onResp);
    }

    /**
     * setDevType stores all four descriptive fields on the helper; it must precede addDeviceType
     * on the same instance.
     */
    public static void addDeviceType(String token, String pname, String vendor, String model, String desc, DeviceType.OnDeviceTypeResp onResp) {
        String url = BASE_URL + "/device/types/";
        DeviceType deviceType = new DeviceType();
        deviceType.setDevType(pname, vendor, model, desc);
        deviceType.addDeviceType(url, token, onResp);
    }

    /**
     * Query, update and delete of a device type all use the same URL with the id as a device query
     * value: pkid "7" gives "/device/types/?device=7". pkid goes in unencoded, so it must already
     * be URL-safe.
     */
    public static void queryDeviceType(String token, String pkid, DeviceType.OnDeviceTypeResp onResp) {
        String url = BASE_URL + "/device/types/?device=" + pkid;
        DeviceType deviceType = new DeviceType();
        deviceType.queryDeviceType(url, token, onResp);
    }

    /**
     * Same URL as the query, with the new fields loaded by setDevType before the update request.
     */
    public static void updateDeviceType(String token, String pkid, String pname, String vendor, String model, String desc, DeviceType.OnDeviceTypeResp onResp) {
        String url = BASE_URL + "/device/types/?device=" + pkid;
        DeviceType deviceType = new DeviceType();
        deviceType.setDevType(pname, vendor, model, desc);
        deviceType.updateDeviceType(url, token, onResp);
    }

    public static void deleteDeviceType(String token, String pkid, DeviceType.OnDeviceTypeResp onResp) {
        String url = BASE_URL + "/device/types/?device=" + pkid;
        DeviceType deviceType = new DeviceType();
        deviceType.deleteDeviceType(url, token, onResp);
    }

    /**
     * Lists every device visible to the token.
     */
    public static void listDevices(String token, Device.OnDevicesResp onResp) {
        String url = BASE_URL + "/devices/";
        Device device = new Device();
        device.listDevices(url, token, onResp);
    }

    /**
     * The callback type here comes from the util package, not from Device, so add results reach
     * callers through a different interface than query, update and delete.
     */
    public static void addDevice(String token, String uuid, String info, int device_type, AddDeviceResult onResp) {
        String url = BASE_URL + "/devices/";
        Device device = new Device();
        device.setDev(uuid, info, device_type);
        device.addDevice(url, token, onResp);
    }

    /**
     * Query puts the id in a device query value, whereas delete and update put it in the path:
     * pkid "5" gives "/devices/5/" there.
     */
    public static void queryDevice(String token, String pkid, Device.OnDeviceResp onResp) {
        String url = BASE_URL + "/devices/?device=" + pkid;
        Device device = new Device();
        device.queryDevice(url, token, onResp);
    }

    public static void deleteDevice(String token, String pkid, Device.OnDeviceResp onResp) {
        String url = BASE_URL + "/devices/" + pkid + "/";
        Device device = new Device();
        device.deleteDevice(url, token, onResp);
    }

    /**
     * setDev receives pkid in its first argument and 0 as the type; info is the only field the
     * caller supplies.
     */
    public static void updateDevice(String token, String pkid, String info, Device.OnDeviceResp onResp) {
        String url = BASE_URL + "/devices/" + pkid + "/";
        Device device = new Device();
        device.setDev(pkid, info, 0);
        device.updateDevice(url, token, onResp);
    }

    /**
     * Event types are read-only here: only listing and a per-device query exist.
     */
    public static void listEventTypes(String token, EventType.OnEventTypesResp onResp) {
        String url = BASE_URL + "/event//types/";
        EventType eventType = new EventType();
        eventType.listEventTypes(url, token, onResp);
    }

    /**
     * The device id is passed as a query value; no body is set.
     */
    public static void queryEventType(String token, String pkid, EventType.OnEventTypeResp onResp) {
        String url = BASE_URL + "/event//types/?device=" + pkid;
        EventType eventType = new EventType();
        eventType.queryEventType(url, token, onResp);
    }

    /**
     * Times are longs written as decimal digits, so pkid "9", 100 and 200 give
     * "/event/generals/?device=9&start_time=100&end_time=200&no_page=1". The whole URL, but not
     * the token, is logged at info level.
     */
    public static void listEventRecordings(String token, String pkid, long startTime, long endTime, EventRecording.OnRecordingsResp onResp) {
        EventRecording eventRecording = new EventRecording();
        String url = BASE_URL + "/event/generals/?device=" + pkid +
                "&start_time=" + startTime + "&end_time=" + endTime + "&no_page=1";
        Log.i("NewEventListActivity", "listEventRecordings: url = " + url);
        eventRecording.listEventRecordings(url, token, onResp);
    }

    /**
     * Uses the caller's URL verbatim with the same helper method as listEventRecordings, so
     * responses go through the same parsing and callback type.
     */
    public static void pageEventRecordings(String token, String url, EventRecording.OnRecordingsResp onResp) {
        EventRecording eventRecording = new EventRecording();
        eventRecording.listEventRecordings(url, token, onResp);
    }

    /**
     * Uses the caller's full URL as is with listFullTimeTags, matching listFullTimeTags below but
     * skipping URL construction.
     */
    public static void pageFulltimesTag(String token, String url, FullTimeRecording.OnFullTimesResp onResp) {
        FullTimeRecording fullTimeRecording = new FullTimeRecording();
        fullTimeRecording.listFullTimeTags(url, token, onResp);
    }

    /**
     * Archived event lists go through ArchivesList and its own callback type, not EventRecording.
     */
    public static void listEventArchived(String token, String pkid, long startTime, long endTime, ArchivesList.OnArchivesResp onResp) {
        ArchivesList archivesList = new ArchivesList();
        String url = BASE_URL + "/event/archives/?device=" + pkid + "&start_time=" + startTime + "&end_time=" + endTime + "&no_page=1";
        archivesList.listArchivesList(url, token, onResp);
    }

    /**
     * setRecording receives the device id plus the clip fields, and the URL carries no id, so the
     * device is identified only through the body.
     */
    public static void addEventRecording(String token, String pkid, long startTime, String clipUrl, String thumbnail, EventRecording.OnRecordingResp onResp) {
        EventRecording eventRecording = new EventRecording();
        eventRecording.setRecording(pkid, startTime, clipUrl, thumbnail);
        String url = BASE_URL + "/event/generals/";
        eventRecording.addEventRecording(url, token, onResp);
    }

    /**
     * Same URL as queryEventRecordingList, but results reach a typed EventRecording callback.
     */
    public static void queryEventRecording(String token, String pkid, EventRecording.OnRecordingResp onResp) {
        EventRecording eventRecording = new EventRecording();
        String url = BASE_URL + "/event/generals/?device=" + pkid;
        eventRecording.queryEventRecordings(url, token, onResp);
    }

    /**
     * Unlike the add, the first setRecording argument is an empty string, and the device id
     * travels only in the URL query value.
     */
    public static void updateEventRecording(String token, String pkid, long startTime, String clipUrl, String thumbnail, EventRecording.OnRecordingResp onResp) {
        EventRecording eventRecording = new EventRecording();
        eventRecording.setRecording("", startTime, clipUrl, thumbnail);
        String url = BASE_URL + "/event/generals/?device=" + pkid;
        eventRecording.updateEventRecordings(url, token, onResp);
    }

    /**
     * The id is a path segment here, so pkid "12" gives "/event/generals/12/".
     */
    public static void deleteEventRecording(String token, String pkid, EventRecording.OnRecordingResp onResp) {
        EventRecording eventRecording = new EventRecording();
        String url = BASE_URL + "/event/generals/" + pkid + "/";
        eventRecording.deleteEventRecording(url, token, onResp);
    }

    /**
     * Unlike listEventRecordings, this URL omits no_page and the request is not logged.
     */
    public static void listEventArchivedRecordings(String token, String pkid, long startTime, long endTime, EventRecording.OnRecordingsResp onResp) {
        EventRecording eventRecording = new EventRecording();
        String url = BASE_URL + "/event/archived/generals/?device=" + pkid + "&start_time=" + startTime + "&end_time=" + endTime;
        eventRecording.listEventRecordings(url, token, onResp);
    }

    /**
     * Performs exactly what pageEventRecordings does: the caller's URL goes to listEventRecordings
     * unchanged.
     */
    public static void pageEventArchivedRecordings(String token, String url, EventRecording.OnRecordingsResp onResp) {
        EventRecording eventRecording = new EventRecording();
        eventRecording.listEventRecordings(url, token, onResp);
    }

    /**
     * Mirrors updateEventRecording on the archived generals path, with the same empty first
     * argument to setRecording.
     */
    public static void updateEventArchivedRecording(String token, String pkid, long startTime, String clipUrl, String thumbnail, EventRecording.OnRecordingResp onResp) {
        EventRecording eventRecording = new EventRecording();
        eventRecording.setRecording("", startTime, clipUrl, thumbnail);
        String url = BASE_URL + "/event/archived/generals/?device=" + pkid;
        eventRecording.updateEventRecordings(url, token, onResp);
    }

    /**
     * Same helper method as deleteEventRecording; only the archived path differs.
     */
    public static void deleteEventArchivedRecording(String token, String pkid, EventRecording.OnRecordingResp onResp) {
        EventRecording eventRecording = new EventRecording();
        String url = BASE_URL + "/event/archived/generals/" + pkid + "/";
        eventRecording.deleteEventRecording(url, token, onResp);
    }

    /**
     * Calls the same deleteFullTimeTag as deleteFullTimeTags, but under the archives path, so the
     * two target different server collections.
     */
    public static void deleteArchivsFullTimeTags(String token, String pkid, FullTimeRecording.OnFullTimeResp onResp) {
        FullTimeRecording fullTimeRecording = new FullTimeRecording();
        String url = BASE_URL + "/event/archives/fulltimetags/" + pkid + "/";
        fullTimeRecording.deleteFullTimeTag(url, token, onResp);
    }

    /**
     * Same URL as queryEventRecording, but queryRecordingList reports through CloudEventCallback
     * instead of an EventRecording callback.
     */
    public static void queryEventRecordingList(String token, String pkid, CloudEventCallback cloudEventResp) {
        EventRecording eventRecording = new EventRecording();
        String url = BASE_URL + "/event/generals/?device=" + pkid;
        eventRecording.queryRecordingList(url, token, cloudEventResp);
    }


    /**
     * The request URL comes entirely from url; nothing is built from BASE_URL here.
     */
    public static void queryEventNextList(String token, String pkid, String url, CloudEventCallback cloudEventResp) {
        EventRecording eventRecording = new EventRecording();
        eventRecording.queryRecordingList(url, token, cloudEventResp);
    }

    /**
     * Builds the same device and time range query as listEventRecordings, including no_page=1, on
     * the fulltimes path.
     */
    public static void listFullTimeRecordings(String token, String pkid, long startTime, long endTime, FullTimeRecording.OnFullTimesResp onResp) {
        FullTimeRecording fullTimeRecording = new FullTimeRecording();
        String url = BASE_URL + "/event/fulltimes/?device=" + pkid + "&start_time=" + startTime + "&end_time=" + endTime + "&no_page=1";
        fullTimeRecording.listFullTimeRecordings(url, token, onResp);
    }

    /**
     * Sends the caller's URL unchanged through listFullTimeRecordings.
     */
    public static void pageFullTimeRecordings(String token, String url, FullTimeRecording.OnFullTimesResp onResp) {
        FullTimeRecording fullTimeRecording = new FullTimeRecording();
        fullTimeRecording.listFullTimeRecordings(url, token, onResp);
    }

    /**
     * Here setFullTime gets a long end time, so the request body holds a start and end pair for
     * the device.
     */
    public static void addFullTimeRecordings(String token, String pkid, long startTime, long endTime, FullTimeRecording.OnFullTimeResp onResp) {
        FullTimeRecording fullTimeRecording = new FullTimeRecording();
        fullTimeRecording.setFullTime(pkid, startTime, endTime);
        String url = BASE_URL + "/event/fulltimes/";
        fullTimeRecording.addFullTimeRecording(url, token, onResp);
    }

    /**
     * Query and delete both use this query form of the URL; only the helper method chosen differs.
     */
    public static void queryFullTimeRecordings(String token, String pkid, FullTimeRecording.OnFullTimeResp onResp) {
        FullTimeRecording fullTimeRecording = new FullTimeRecording();
        String url = BASE_URL + "/event/fulltimes/?device=" + pkid;
        fullTimeRecording.queryFullTimeRecording(url, token, onResp);
    }

    public static void deleteFullTimeRecordings(String token, String pkid, FullTimeRecording.OnFullTimeResp onResp) {
        FullTimeRecording fullTimeRecording = new FullTimeRecording();
        String url = BASE_URL + "/event/fulltimes/?device=" + pkid;
        fullTimeRecording.deleteFullTimeRecording(url, token, onResp);
    }

    /**
     * Lists tags for one device within a time range, with no_page=1 appended as in the other range
     * lists.
     */
    public static void listFullTimeTags(String token, String pkid, long startTime, long endTime, FullTimeRecording.OnFullTimesResp onResp) {
        FullTimeRecording fullTimeRecording = new FullTimeRecording();
        String url = BASE_URL + "/event/fulltimetags/?device=" + pkid + "&start_time=" + startTime + "&end_time=" + endTime + "&no_page=1";
        fullTimeRecording.listFullTimeTags(url, token, onResp);
    }

    public static void addFullTimeTags(String token, String pkid, long startTime, double duration, FullTimeRecording.OnFullTimeResp onResp) {
        FullTimeRecording fullTimeRecording = new FullTimeRecording();
        // duration is a double, whereas addFullTimeRecordings passes a long end time to the same
        // setter name. The argument's static type decides which setFullTime applies, so keep it a
        // double.
        fullTimeRecording.setFullTime(pkid, startTime, duration);
        String url = BASE_URL + "/event/fulltimetags/";
        fullTimeRecording.addFullTimeTag(url, token, onResp);
    }

    /**
     * Queries tags by device id as a query value, while deleteFullTimeTags below puts the id in
     * the path.
     */
    public static void queryFullTimeTags(String token, String pkid, FullTimeRecording.OnFullTimeResp onResp) {
        FullTimeRecording fullTimeRecording = new FullTimeRecording();
        String url = BASE_URL + "/event/fulltimetags/?device=" + pkid;
        fullTimeRecording.queryFullTimeTag(url, token, onResp);
    }

    /**
     * pkid "3" gives "/event/fulltimetags/3/".
     */
    public static void deleteFullTimeTags(String token, String pkid, FullTimeRecording.OnFullTimeResp onResp) {
        FullTimeRecording fullTimeRecording = new FullTimeRecording();
        String url = BASE_URL + "/event/fulltimetags/" + pkid + "/";
        fullTimeRecording.deleteFullTimeTag(url, token, onResp);
    }

    /**
     * Same URL as queryFullTimeRecordings, but results come back through CloudEventCallback.
     */
    public static void queryFullTimeList(String token, String pkid, CloudEventCallback cloudEventResp) {
        FullTimeRecording fullTimeRecording = new FullTimeRecording();
        String url = BASE_URL + "/event/fulltimes/?device=" + pkid;
        fullTimeRecording.queryFullTimeList(url, token, cloudEventResp);
    }

    /**
     * Product types follow the list, add, query, update and delete pattern; the id form has no
     * trailing slash.
     */
    public static void listProductTypes(String token, ProductType.OnProductTypesResp onResp) {
        ProductType productType = new ProductType();
        String url = BASE_URL + "/product/types/";
        productType.listProductTypes(url, token, onResp);
    }

    /**
     * setType loads the name and description before addProductType on the same instance.
     */
    public static void addProductType(String token, String pname, String desc, ProductType.OnProductTypeResp onResp) {
        ProductType productType = new ProductType();
        productType.setType(pname, desc);
        String url = BASE_URL + "/product/types/";
        productType.addProductType(url, token, onResp);
    }   

    /**
     * pid goes after the path with no closing slash, so pid "3" gives "/product/types//3".
     */
    public static void queryProductType(String token, String pid, ProductType.OnProductTypeResp onResp) {
        ProductType productType = new ProductType();
        String url = BASE_URL + "/product/types//" + pid;
        productType.queryProductType(url, token, onResp);
        }

    public static void updateProductType(String token, String pid, String pname, String desc, ProductType.OnProductTypeResp onResp) {
        ProductType productType = new ProductType();
        productType.setType(pname, desc);
        String url = BASE_URL + "/product/types//" + pid;
        productType.updateProductType(url, token, onResp);
    }

    public static void deleteProductType(String token, String pid, ProductType.OnProductTypeResp onResp) {
        ProductType productType = new ProductType();
        String url = BASE_URL + "/product/types//" + pid;
        productType.deleteProductType(url, token, onResp);
    }

    /**
     * Lists products for the token.
     */
    public static void listProducts(String token, Product.OnProductInfosResp onResp) {
        Product product = new Product();
        String url = BASE_URL + "/products/";
        product.listProducts(url, token, onResp);
    }

    /**
     * product_type is an int id appended through setProductInfo together with name and info.
     */
    public static void addProduct(String token, String pname, int product_type, String info, Product.OnProductInfoResp onResp) {
        Product product = new Product();
        product.setProductInfo(pname, product_type, info);
        String url = BASE_URL + "/products/";
        product.addProduct(url, token, onResp);
    }

    /**
     * Query, update and delete share the id URL, ending in a slash: pid "8" gives "/products//8/".
     */
    public static void queryProduct(String token, String pid, Product.OnProductInfoResp onResp) {
        Product product = new Product();
        String url = BASE_URL + "/products//" + pid + "/";
        product.queryProduct(url, token, onResp);
    }

    public static void updateProduct(String token, String pid, String pname, int product_type, String info, Product.OnProductInfoResp onResp) {
        Product product = new Product();
        product.setProductInfo(pname, product_type, info);
        String url = BASE_URL + "/products//" + pid + "/";
        product.updateProduct(url, token, onResp);
    }

    public static void deleteProduct(String token, String pid, Product.OnProductInfoResp onResp) {
        Product product = new Product();
        String url = BASE_URL + "/products//" + pid + "/";
        product.deleteProduct(url, token, onResp);
    }

    /**
     * Payment types reply through the plain OnHttpResp, so callers get the body as text and parse
     * it themselves.
     */
    public static void listPaymentTypes(String token, OnHttpResp onResp) {
        PaymentType paymentType = new PaymentType();
        String url = BASE_URL + "/payment/types/";
        paymentType.listPaymentTypes(url, token, onResp);
    }

    public static void queryPaymentTypes(String token, String pkid, OnHttpResp onResp) {
        PaymentType paymentType = new PaymentType();
        String url = BASE_URL + "/payment/types//" + pkid + "/";
        paymentType.queryPaymentType(url, token, onResp);
    }

    /**
     * Payments use typed Payment callbacks, unlike payment types.
     */
    public static void listPayments(String token, Payment.OnPaymentInfosResp onResp) {
        Payment payment = new Payment();
        String url = BASE_URL + "/payments/";
        payment.listPayments(url, token, onResp);
    }

    /**
     * payment_type and title are stored by setPaymentInfo before addPayment.
     */
    public static void addPayment(String token, String payment_type, String title, Payment.OnPaymentInfoResp onResp) {
        Payment payment = new Payment();
        payment.setPaymentInfo(payment_type, title);
        String url = BASE_URL + "/payments/";
        payment.addPayment(url, token, onResp);
    }

    public static void queryPayment(String token, String pkid, Payment.OnPaymentInfoResp onResp) {
        Payment payment = new Payment();
        String url = BASE_URL + "/payments//" + pkid + "/";
        payment.queryPayment(url, token, onResp);
    }

    /**
     * The id travels in the path while the new fields go in the body via setPaymentInfo.
     */
    public static void updatePayment(String token, String pkid, String payment_type, String title, Payment.OnPaymentInfoResp onResp) {
        Payment payment = new Payment();
        payment.setPaymentInfo(payment_type, title);
        String url = BASE_URL + "/payments//" + pkid + "/";
        payment.updatePayment(url, token, onResp);
    }

    public static void deletePayment(String token, String pkid, Payment.OnPaymentInfoResp onResp) {
        Payment payment = new Payment();
        String url = BASE_URL + "/payments//" + pkid + "/";
        payment.deletePayment(url, token, onResp);
    }

    /**
     * The "order" methods map onto the contracts endpoint; product and payment are the only
     * fields passed.
     */
    public static void listOrders(String token, Contract.OnContractsResp onResp) {
        Contract contract = new Contract();
        String url = BASE_URL + "/contracts/";
        contract.listOrders(url, token, onResp);
    }

    /**
     * Both ids are ints; setContractInfo must run before addOrder on the same Contract.
     */
    public static void addOrder(String token, int product, int payment, Contract.OnContractResp onResp) {
        Contract contract = new Contract();
        contract.setContractInfo(product, payment);
        String url = BASE_URL + "/contracts/";
        contract.addOrder(url, token, onResp);
    }

    /**
     * Query and update use the same id URL; there is no delete for contracts here.
     */
    public static void queryOrder(String token, String pkid, Contract.OnContractResp onResp) {
        Contract contract = new Contract();
        String url = BASE_URL + "/contracts//" + pkid + "/";
        contract.queryOrder(url, token, onResp);
    }

    public static void updateOrder(String token, String pkid, int product, int payment, Contract.OnContractResp onResp) {
        Contract contract = new Contract();
        contract.setContractInfo(product, payment);
        String url = BASE_URL + "/contracts//" + pkid + "/";
        contract.updateOrder(url, token, onResp);
    }

    /**
     * Invoices are read-only here, and both methods reply through the plain text callback.
     */
    public static void listInvoices(String token, OnHttpResp onResp) {
        Invoice invoice = new Invoice();
        String url = BASE_URL + "/invoices/";
        invoice.listInvoices(url, token, onResp);
    }

    public static void queryInvoice(String token, String pkid, OnHttpResp onResp) {
        Invoice invoice = new Invoice();
        String url = BASE_URL + "/invoices//" + pkid + "/";
        invoice.queryInvoice(url, token, onResp);
    }

    /**
     * Bindings live under the contract path.
     */
    public static void listDeviceBindings(String token, DeviceBinding.OnBindingInfosResp onResp) {
        DeviceBinding deviceBinding = new DeviceBinding();
        String url = BASE_URL + "/contract/bindings/";
        deviceBinding.listDeviceBindings(url, token, onResp);
    }

    /**
     * setBindingInfo stores the product id and device string; the add replies through OnHttpResp
     * rather than a DeviceBinding callback.
     */
    public static void addDeviceBinding(String token, int productId, String device, OnHttpResp onResp) {
        DeviceBinding deviceBinding = new DeviceBinding();
        deviceBinding.setBindingInfo(productId, device);
        String url = BASE_URL + "/contract/bindings/";
        deviceBinding.addDeviceBinding(url, token, onResp);
    }

    /**
     * The device id goes in a device query value, followed by a slash.
     */
    public static void queryDeviceBinding(String token, String pkid, DeviceBinding.OnBindingInfoResp onResp) {
        DeviceBinding deviceBinding = new DeviceBinding();
        String url = BASE_URL + "/contract/bindings/?device=" + pkid + "/";
        deviceBinding.queryDeviceBinding(url, token, onResp);
    }

    /**
     * Update puts the id in the path, unlike the query form used by queryDeviceBinding.
     */
    public static void updateDeviceBinding(String token, String pkid, int productId, String device, OnHttpResp onResp) {
        DeviceBinding deviceBinding = new DeviceBinding();
        deviceBinding.setBindingInfo(productId, device);
        String url = BASE_URL + "/contract/bindings//" + pkid + "/";
        deviceBinding.updateDeviceBinding(url, token, onResp);
    }

    /**
     * Reads the account's vendor services endpoint; the Playback helper interprets the reply.
     */
    public static void queryPlaybackDomain(String token, Playback.OnPlaybackResp onResp) {
        Playback playback = new Playback();
        String url = BASE_URL + "/account/vendorservices/";
        playback.queryPlaybackDomain(url, token, onResp);
    }

    /**
     * Uses an absolute URL on a different host instead of BASE_URL, so changing BASE_URL leaves
     * logout where it is.
     */
    public static void logout(String token, Logout.OnLogoutResp onResp) {
        Logout logout = new Logout();
        String url = "https://cams.example/auth/logout";
        logout.logout(url, token, onResp);
    }
}
