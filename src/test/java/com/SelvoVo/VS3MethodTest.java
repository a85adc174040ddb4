/*
 * Each test drives VS3Method (and in one test Account and Device directly) against CloudGateway
 * and checks what comes back through listener callbacks. on builds every listener as a dynamic
 * proxy that queues the callback's name and arguments in replies. next takes the next entry and
 * fails unless it is the callback named, so each call's outcome is checked in the order it
 * arrives. Arguments are read by position: [0] is the parsed result and [1] usually a status or
 * code. CloudGateway.add and addPlan seed records without going through the client.
 */
package com.SelvoVo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.SelvoVo.account.Account;
import com.SelvoVo.account.AccountInfo;
import com.SelvoVo.account.AccountPassword;
import com.SelvoVo.account.AccountPasswordInfo;
import com.SelvoVo.contract.Contract;
import com.SelvoVo.contract.ContractInfo;
import com.SelvoVo.device.Device;
import com.SelvoVo.devicebinding.BindingInfo;
import com.SelvoVo.devicebinding.DeviceBinding;
import com.SelvoVo.devicetype.DeviceType;
import com.SelvoVo.eventarchive.ArchivesList;
import com.SelvoVo.eventrecording.EventRecording;
import com.SelvoVo.eventtypes.EventType;
import com.SelvoVo.fulltimerecording.FullTimeRecording;
import com.SelvoVo.logout.Logout;
import com.SelvoVo.logout.LogoutInfo;
import com.SelvoVo.payment.Payment;
import com.SelvoVo.payment.PaymentInfo;
import com.SelvoVo.playback.Playback;
import com.SelvoVo.playback.PlaybackInfo;
import com.SelvoVo.login.Login;
import com.SelvoVo.product.Product;
import com.SelvoVo.product.ProductInfo;
import com.SelvoVo.producttype.ProductType;
import com.SelvoVo.util.AddDeviceResult;

import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import standin.cloud.CloudGateway;

/**
 * Job 29: the cloud client's calls, through VS3Method as the app makes them, against the gateway
 * stand-in. Each test signs in first, as the app does, and starts from a new account.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VS3MethodTest {
    /**
     * The camera UID used as the device key in most tests; OTHERCAMERA000000002 is a second UID,
     * used to check that lists keep to one device.
     */
    private static final String CAM = "CAMERAUID0000000001A";
    /**
     * The base time is in milliseconds, and so are the offsets added to it; for example, T0 +
     * 7_200_000 is two hours later.
     */
    private static final long T0 = 1700000000000L;
    /**
     * Base of the request URLs that the last test builds itself for Account and Device.
     */
    private static final String API = "https://vsaas-gateway.example/api/v1";
    /**
     * Recordings listed return this media URL unchanged as Url, and their Thumbnail is built from
     * its scheme, host and port, then /media/ and the device UID.
     */
    private static final String CLIP = "https://playback.example:8080/media/clip.mp4";

    /**
     * Every listener shares this queue, so one queue holds all callbacks in arrival order; each
     * entry is {callback name, argument array}.
     */
    private final BlockingQueue<Object[]> replies = new LinkedBlockingQueue<>();
    private String token;

    @Before
    public void signIn() throws Exception {
        // start, then reset, so each test begins with a running gateway and a new account.
        CloudGateway.start();
        CloudGateway.reset();
        Login login = new Login();
        String callback = CloudGateway.callbackUrl();
        // The sign-in callback URL must be recognized as one carrying a token before getToken is
        // given it.
        assertTrue(login.isTokenUrl(callback));
        login.getToken(callback, "", on(Login.OnLogin.class));
        next("OnSuccess");
        // The token is read only after OnSuccess, when the sign-in has completed.
        token = login.getAccessToken();
    }

    /**
     * A sign-in callback works once, and its second use ends in OnFail with 400. Logout's
     * OnSuccess echoes the token with 1, and listing devices with that token then gets 401.
     */
    @Test
    public void signInCodeIsUsedOnceAndLogoutEndsTheToken() throws Exception {
        String callback = CloudGateway.callbackUrl();
        Login login = new Login();
        login.getToken(callback, "", on(Login.OnLogin.class));
        next("OnSuccess");
        login.getToken(callback, "", on(Login.OnLogin.class));
        assertEquals(400, next("OnFail")[1]);

        VS3Method.logout(token, on(Logout.OnLogoutResp.class));
        Object[] out = next("OnSuccess");
        assertEquals(token, ((LogoutInfo) out[0]).token);
        assertEquals(1, out[1]);
        VS3Method.listDevices(token, on(Device.OnDevicesResp.class));
        assertEquals(401, next("OnFail")[1]);
    }

    /**
     * A read puts the account in [0], while an update reports 1 in [1]. The change-password call
     * only returns a URL to open.
     */
    @Test
    public void accountReadAndRenamedWithItsProfileAndPlaybackDomain() throws Exception {
        VS3Method.getAccounts(token, on(Account.OnAccountsResp.class));
        AccountInfo account = ((AccountInfo[]) next("OnAccounts")[0])[0];
        assertEquals("owner@mail.example", account.Email);

        VS3Method.updateAccount(token, account.UID, "Kitchen", on(Account.OnAccountResp.class));
        assertEquals(1, next("OnAccount")[1]);
        VS3Method.getAccountDetail(token, account.UID, on(Account.OnAccountResp.class));
        assertEquals("Kitchen", ((AccountInfo) next("OnAccount")[0]).Nickname);

        VS3Method.updateAccountPassword(token, on(AccountPassword.OnChangePasswordResp.class));
        assertTrue(((AccountPasswordInfo) next("OnSuccess")[0]).url.endsWith("/accounts/change_password/"));
        VS3Method.queryPlaybackDomain(token, on(Playback.OnPlaybackResp.class));
        assertEquals("https://playback.example:8080", ((PlaybackInfo) next("OnSuccess")[0]).playback_domain);
    }

    @Test
    public void devicesAndDeviceTypesAddedListedUpdatedAndDeleted() throws Exception {
        HashMap<String, String> info = new HashMap<>();
        info.put("nickname", "Porch");
        info.put("password", "0123");
        // Adding reports through getError: 0 for a new device, 4001 when the same UID is added
        // again, and 4002 for an empty UID.
        assertEquals(0, addDevice(CAM, VS3Method.stringsToJson(info)));
        assertEquals(4001, addDevice(CAM, VS3Method.stringsToJson(info)));
        assertEquals(4002, addDevice("", "{}"));

        VS3Method.updateDevice(token, CAM, VS3Method.stringToJson("password", "4567"), on(Device.OnDeviceResp.class));
        next("OnDev");
        VS3Method.listDevices(token, on(Device.OnDevicesResp.class));
        Device.Dev listed = ((Device.Dev[]) next("OnDevs")[0])[0];
        assertEquals("Porch", listed.Nickname);
        assertEquals("4567", listed.Password);
        // Neither password set above may show up in any log line.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("0123") || log.msg.contains("4567")));
        VS3Method.queryDevice(token, CAM, on(Device.OnDeviceResp.class));
        assertEquals(CAM, ((Device.Dev) next("OnDev")[0]).UUID);
        VS3Method.deleteDevice(token, CAM, on(Device.OnDeviceResp.class));
        assertEquals(204, next("OnDev")[1]);
        VS3Method.listDevices(token, on(Device.OnDevicesResp.class));
        // With no devices left, the list comes back as null, not as an empty array.
        assertNull(next("OnDevs")[0]);

        VS3Method.addDeviceType(token, "VC931", "Vendor", "931", "camera", on(DeviceType.OnDeviceTypeResp.class));
        // The new type's ID is the key that update, query and delete use.
        String id = Integer.toString(((DeviceType.DevType) next("OnDeviceType")[0]).ID);
        VS3Method.updateDeviceType(token, id, "VC9312", "Vendor", "9312", "camera", on(DeviceType.OnDeviceTypeResp.class));
        next("OnDeviceType");
        VS3Method.queryDeviceType(token, id, on(DeviceType.OnDeviceTypeResp.class));
        assertEquals("9312", ((DeviceType.DevType) next("OnDeviceType")[0]).Model);
        VS3Method.deleteDeviceType(token, id, on(DeviceType.OnDeviceTypeResp.class));
        // A delete answers 204, which the listener gets through OnFail; the other deletes below
        // expect the same.
        assertEquals(204, next("OnFail")[1]);
        VS3Method.listDeviceTypes(token, on(DeviceType.OnDeviceTypesResp.class));
        // Unlike devices, an empty type list arrives as an array of length 0.
        assertEquals(0, ((DeviceType.DevType[]) next("OnDeviceTypes")[0]).length);
    }

    @Test
    public void eventTypesListedAndQueried() throws Exception {
        // CloudGateway.add stores a record directly and returns it with its new id.
        CloudGateway.add("eventtypes", new JSONObject().put("name", "motion"));
        JSONObject sound = CloudGateway.add("eventtypes", new JSONObject().put("name", "sound"));
        VS3Method.listEventTypes(token, on(EventType.OnEventTypesResp.class));
        assertEquals(2, ((EventType.EvtType[]) next("OnEventTypes")[0]).length);
        VS3Method.queryEventType(token, sound.getString("id"), on(EventType.OnEventTypeResp.class));
        assertEquals("sound", ((EventType.EvtType) next("OnEventType")[0]).Name);
    }

    @Test
    public void eventRecordingsListedByDeviceAndTimeAndDeleted() throws Exception {
        // Three recordings are added at T0, two of them for CAM, then another for CAM two hours
        // later with no media URL. listRecordings asks for CAM from T0 to one hour later, so it
        // sees only the two at T0. queryEventRecordingList has no window and sees all three for
        // CAM.
        for (String device : new String[] {CAM, CAM, "OTHERCAMERA000000002"}) {
            VS3Method.addEventRecording(token, device, T0, CLIP, "", on(EventRecording.OnRecordingResp.class));
            next("OnRecording");
        }
        VS3Method.addEventRecording(token, CAM, T0 + 7_200_000, "", "", on(EventRecording.OnRecordingResp.class));
        next("OnRecording");

        EventRecording.Recording listed = listRecordings();
        assertEquals(2, listed.EventList.size());
        assertTrue(listed.EventList.get(0).Thumbnail.startsWith("https://playback.example:8080/media/" + CAM));
        assertEquals(CLIP, listed.EventList.get(0).Url);
        // This listener is a lambda that queues under the name list, with the code and the events.
        VS3Method.queryEventRecordingList(token, CAM, (code, msg, next, events) -> replies.add(new Object[] {"list", new Object[] {code, events}}));
        assertEquals(3, ((ArrayList<?>) next("list")[1]).size());

        VS3Method.deleteEventRecording(token, Integer.toString(listed.EventList.get(0).ID), on(EventRecording.OnRecordingResp.class));
        assertEquals(204, next("OnFail")[1]);
        // Deleting one of the two leaves one in the window.
        assertEquals(1, listRecordings().EventList.size());
    }

    @Test
    public void archivesListedByDeviceAndTimePagedAndDeleted() throws Exception {
        // The 25 archives for CAM fall at T0 to T0 + 24, and only the first is tagged fulltimetag.
        // The window T0 to T0 + 1 includes both ends, so it finds two, earliest first.
        for (int i = 0; i < 25; i++) {
            CloudGateway.add("archives", new JSONObject().put("device", CAM).put("start_time", T0 + i)
                    .put("uid", "ARCHIVEUID" + i).put("type", i == 0 ? "fulltimetag" : "general"));
        }
        VS3Method.listEventArchived(token, CAM, T0, T0 + 1, on(ArchivesList.OnArchivesResp.class));
        ArchivesList.Archives archives = (ArchivesList.Archives) next("OnArchives")[0];
        assertEquals(2, archives.EventList.size());
        assertEquals("ARCHIVEUID0", archives.EventList.get(0).UID);
        assertEquals("fulltimetag", archives.EventList.get(0).Type);

        VS3Method.listEventArchivedRecordings(token, CAM, T0, T0 + 100, on(EventRecording.OnRecordingsResp.class));
        EventRecording.Recording first = (EventRecording.Recording) next("OnRecordings")[0];
        // The window up to T0 + 100 holds all 25 archives. They come in pages of 20, and the first
        // page's NextPage gives the remaining 5.
        assertEquals(20, first.EventList.size());
        VS3Method.pageEventArchivedRecordings(token, first.NextPage, on(EventRecording.OnRecordingsResp.class));
        assertEquals(5, ((EventRecording.Recording) next("OnRecordings")[0]).EventList.size());

        // The fulltimetag archive goes through the full-time delete and the other through the
        // archive delete. Both answer 204, and the window is empty afterwards.
        VS3Method.deleteArchivsFullTimeTags(token, Integer.toString(archives.EventList.get(0).ID), on(FullTimeRecording.OnFullTimeResp.class));
        assertEquals(204, next("OnFail")[1]);
        VS3Method.deleteEventArchivedRecording(token, Integer.toString(archives.EventList.get(1).ID), on(EventRecording.OnRecordingResp.class));
        assertEquals(204, next("OnFail")[1]);
        VS3Method.listEventArchived(token, CAM, T0, T0 + 1, on(ArchivesList.OnArchivesResp.class));
        assertEquals(0, ((ArchivesList.Archives) next("OnArchives")[0]).EventList.size());
    }

    @Test
    public void fullTimeRecordingsAndTagsListedByDeviceAndTimeAndDeleted() throws Exception {
        // A full-time span runs from T0 to five minutes later. A tag at one minute with length
        // 30.0 lists as ending at T0 + 90_000, so the length counts in seconds.
        VS3Method.addFullTimeRecordings(token, CAM, T0, T0 + 300_000, on(FullTimeRecording.OnFullTimeResp.class));
        next("OnFullTime");
        VS3Method.addFullTimeTags(token, CAM, T0 + 60_000, 30.0, on(FullTimeRecording.OnFullTimeResp.class));
        next("OnFullTime");

        // A window inside the span still returns the span with its own EndTime.
        VS3Method.listFullTimeRecordings(token, CAM, T0 + 100_000, T0 + 200_000, on(FullTimeRecording.OnFullTimesResp.class));
        FullTimeRecording.FullTimeData span = ((FullTimeRecording.FullTime) next("OnFullTimes")[0]).FullTimeDataList.get(0);
        assertEquals(T0 + 300_000, span.EndTime);
        VS3Method.listFullTimeTags(token, CAM, T0, T0 + 100_000, on(FullTimeRecording.OnFullTimesResp.class));
        FullTimeRecording.FullTimeData tag = ((FullTimeRecording.FullTime) next("OnFullTimes")[0]).FullTimeDataList.get(0);
        assertEquals(T0 + 90_000, tag.EndTime);
        VS3Method.queryFullTimeList(token, CAM, (code, msg, next, events) -> replies.add(new Object[] {"list", new Object[] {code, events}}));
        // The whole list gives Duration 300 for the five-minute span, counted in seconds.
        assertEquals(300, ((CloudEventInfo) ((ArrayList<?>) next("list")[1]).get(0)).Duration);

        VS3Method.deleteFullTimeTags(token, Integer.toString(tag.ID), on(FullTimeRecording.OnFullTimeResp.class));
        assertEquals(204, next("OnFail")[1]);
        VS3Method.deleteFullTimeRecordings(token, CAM, on(FullTimeRecording.OnFullTimeResp.class));
        assertEquals(204, next("OnFail")[1]);
        VS3Method.queryFullTimeRecordings(token, CAM, on(FullTimeRecording.OnFullTimeResp.class));
        // After the device's recordings are deleted, the query gives an empty list rather than
        // null.
        assertEquals(0, ((FullTimeRecording.FullTime) next("OnFullTime")[0]).FullTimeDataList.size());
    }

    @Test
    public void productsAndProductTypesAddedListedUpdatedAndDeleted() throws Exception {
        VS3Method.addProductType(token, "cloud", "cloud recording", on(ProductType.OnProductTypeResp.class));
        String type = Integer.toString(((ProductType.ProdType) next("OnProductType")[0]).ID);
        VS3Method.listProductTypes(token, on(ProductType.OnProductTypesResp.class));
        assertEquals(1, ((ProductType.ProdType[]) next("OnProductTypes")[0]).length);

        // The product's extra JSON carries record_type, which comes back as RecordType and follows
        // the update.
        VS3Method.addProduct(token, "Event plan", Integer.parseInt(type), "{\"record_type\":\"EVENT\"}", on(Product.OnProductInfoResp.class));
        ProductInfo product = (ProductInfo) next("OnProductInfo")[0];
        assertEquals("EVENT", product.RecordType);
        String id = Integer.toString(product.ID);
        VS3Method.updateProduct(token, id, "Full-time plan", Integer.parseInt(type), "{\"record_type\":\"FULLTIME\"}", on(Product.OnProductInfoResp.class));
        next("OnProductInfo");
        VS3Method.queryProduct(token, id, on(Product.OnProductInfoResp.class));
        assertEquals("FULLTIME", ((ProductInfo) next("OnProductInfo")[0]).RecordType);
        VS3Method.deleteProduct(token, id, on(Product.OnProductInfoResp.class));
        assertEquals(204, next("OnFail")[1]);
        VS3Method.listProducts(token, on(Product.OnProductInfosResp.class));
        // An empty product list comes back as null.
        assertNull(next("OnProductInfos")[0]);

        // The type is deleted last, after the product that named it.
        VS3Method.deleteProductType(token, type, on(ProductType.OnProductTypeResp.class));
        assertEquals(204, next("OnFail")[1]);
    }

    @Test
    public void paymentsTheirTypesAndInvoices() throws Exception {
        VS3Method.addPayment(token, "card", "Visa", on(Payment.OnPaymentInfoResp.class));
        String id = Integer.toString(((PaymentInfo) next("OnPaymentInfo")[0]).ID);
        VS3Method.updatePayment(token, id, "card", "Mastercard", on(Payment.OnPaymentInfoResp.class));
        next("OnPaymentInfo");
        VS3Method.listPayments(token, on(Payment.OnPaymentInfosResp.class));
        assertEquals("Mastercard", ((PaymentInfo[]) next("OnPaymentInfos")[0])[0].Title);
        VS3Method.deletePayment(token, id, on(Payment.OnPaymentInfoResp.class));
        assertEquals(204, next("OnFail")[1]);
        // Querying a deleted payment reaches OnPaymentInfo with 404, not OnFail.
        VS3Method.queryPayment(token, id, on(Payment.OnPaymentInfoResp.class));
        assertEquals(404, next("OnPaymentInfo")[1]);

        String type = CloudGateway.add("paymenttypes", new JSONObject().put("name", "card")).getString("id");
        // OnHttpResp hands over the raw reply body. The data sits under result: an object for one
        // payment type, an array for invoices.
        VS3Method.queryPaymentTypes(token, type, on(VS3Method.OnHttpResp.class));
        assertEquals("card", new JSONObject((String) next("OnResponse")[0]).getJSONObject("result").getString("name"));
        VS3Method.listInvoices(token, on(VS3Method.OnHttpResp.class));
        assertEquals(0, new JSONObject((String) next("OnResponse")[0]).getJSONArray("result").length());
    }

    @Test
    public void bindingAndItsContractReadOnceATestAddedThem() throws Exception {
        VS3Method.listDeviceBindings(token, on(DeviceBinding.OnBindingInfosResp.class));
        // With no binding yet, the list holds one null entry rather than being empty.
        assertNull(((BindingInfo[]) next("OnBindingInfos")[0])[0]);
        // A binding added before any plan exists is refused in the reply body with code 4003.
        VS3Method.addDeviceBinding(token, 1, CAM, on(VS3Method.OnHttpResp.class));
        assertEquals(4003, JSONParser.parseCode((String) next("OnResponse")[0]));

        // addPlan gives CAM a full-time plan, which then lists as a binding whose Contract is the
        // order queried next.
        CloudGateway.addPlan(CAM, VS3API.RECORD_TYPE_FULLTIME);
        VS3Method.listDeviceBindings(token, on(DeviceBinding.OnBindingInfosResp.class));
        BindingInfo binding = ((BindingInfo[]) next("OnBindingInfos")[0])[0];
        assertEquals(CAM, binding.Device);
        VS3Method.queryDeviceBinding(token, CAM, on(DeviceBinding.OnBindingInfoResp.class));
        assertEquals(binding.ID, ((BindingInfo) next("OnBindingInfo")[0]).ID);

        VS3Method.queryOrder(token, Integer.toString(binding.Contract), on(Contract.OnContractResp.class));
        ContractInfo contract = (ContractInfo) next("OnContract")[0];
        assertTrue(contract.State >= 0);
        assertEquals("[\"FULLTIME\"]", contract.RecordType);
        VS3Method.addOrder(token, contract.ProductID, 0, on(Contract.OnContractResp.class));
        // Ordering the same product with 0 gives a contract with State -1, and listOrders then
        // holds it as the second entry.
        assertEquals(-1, ((ContractInfo) next("OnContract")[0]).State);
        VS3Method.listOrders(token, on(Contract.OnContractsResp.class));
        assertEquals(contract.ProductID, ((ContractInfo[]) next("OnContracts")[0])[1].ProductID);
    }

    @Test
    public void transportFailureReachesOnFailWithMinusOne() throws Exception {
        int closed;
        // A port is taken and released at once, so nothing listens on it. Pointing https.proxyPort
        // there makes both calls fail before any reply, and they reach OnFail with -1.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        System.setProperty("https.proxyPort", Integer.toString(closed));
        try {
            VS3Method.getAccounts(token, on(Account.OnAccountsResp.class));
            assertEquals(-1, next("OnFail")[1]);
            VS3Method.listDevices(token, on(Device.OnDevicesResp.class));
            assertEquals(-1, next("OnFail")[1]);
        } finally {
            // The gateway is started again whatever the asserts did.
            CloudGateway.start();
        }
    }

    @Test
    public void replyWithoutCodeIsRefused() throws Exception {
        // A token the gateway doesn't know draws a reply without a code. Reads, adds and updates
        // alike then give a null result and the status DATA_ERROR_STS.
        String unknown = token + "0";
        VS3Method.getAccounts(unknown, on(Account.OnAccountsResp.class));
        Object[] accounts = next("OnAccounts");
        assertNull(accounts[0]);
        assertEquals(HttpStatusCode.DATA_ERROR_STS, accounts[1]);
        assertEquals(HttpStatusCode.DATA_ERROR_STS, addDevice(unknown, CAM, "{}"));
        VS3Method.updateDevice(unknown, CAM, "{}", on(Device.OnDeviceResp.class));
        assertNull(next("OnDev")[0]);
    }

    @Test
    public void aReplyThatDoesNotParseLeavesTheStagedAccountAndDeviceForTheNextCall() throws Exception {
        Account account = new Account();
        // The gateway gives no account for this path, so the reply doesn't parse and OnAccount
        // gets null.
        account.getAccountDetail(API + "/accounts//99/", token, on(Account.OnAccountResp.class));
        assertNull(next("OnAccount")[0]);
        account.setAccountInfo("Kitchen");

        // CAM must exist before the update below can succeed.
        assertEquals(0, addDevice(CAM, "{}"));
        Device device = new Device();
        // setDev stages the nickname before any request. The failed query and the update with an
        // unknown token must leave it in place, so the last update still returns Garden.
        device.setDev(CAM, VS3Method.stringToJson("nickname", "Garden"), 1);
        device.queryDevice(API + "/devices/?device=OTHERCAMERA000000002", token, on(Device.OnDeviceResp.class));
        assertNull(next("OnDev")[0]);
        device.updateDevice(API + "/devices/" + CAM + "/", token + "0", on(Device.OnDeviceResp.class));
        assertNull(next("OnDev")[0]);
        device.updateDevice(API + "/devices/" + CAM + "/", token, on(Device.OnDeviceResp.class));
        assertEquals("Garden", ((Device.Dev) next("OnDev")[0]).Nickname);
    }

    private int addDevice(String uid, String info) throws InterruptedException {
        return addDevice(token, uid, info);
    }

    private int addDevice(String with, String uid, String info) throws InterruptedException {
        // Both outcomes are queued, but the caller expects onResult; an onFailed reply fails the
        // test, with its message and status shown.
        VS3Method.addDevice(with, uid, info, 1, new AddDeviceResult() {
            @Override
            public void onResult(AddDeviceResult result) {
                replies.add(new Object[] {"onResult", new Object[] {result.getError()}});
            }

            @Override
            public void onFailed(String message, int httpStatus) {
                replies.add(new Object[] {"onFailed", new Object[] {message, httpStatus}});
            }
        });
        return (Integer) next("onResult")[0];
    }

    private EventRecording.Recording listRecordings() throws InterruptedException {
        VS3Method.listEventRecordings(token, CAM, T0, T0 + 3_600_000, on(EventRecording.OnRecordingsResp.class));
        return (EventRecording.Recording) next("OnRecordings")[0];
    }

    /** A listener of the given interface that queues each call it gets: its name and arguments. */
    private <T> T on(Class<T> type) {
        // The handler queues each call and returns null, which suits listener methods that return
        // void.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            replies.add(new Object[] {method.getName(), args});
            return null;
        }));
    }

    /** The arguments of the next callback, which must be the one named. */
    private Object[] next(String callback) throws InterruptedException {
        // Waits at most 10 seconds. No reply fails with the callback's name, and a different
        // callback fails with its arguments in the message.
        Object[] reply = replies.poll(10, TimeUnit.SECONDS);
        assertNotNull("no reply for " + callback, reply);
        assertEquals(java.util.Arrays.deepToString((Object[]) reply[1]), callback, reply[0]);
        return (Object[]) reply[1];
    }
}
