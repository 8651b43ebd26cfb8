/*
 * Turns JSON response strings into typed model objects, with one static method per response type,
 * all using the single shared CustomObjectMapper. Each method calls readValue and picks its own
 * fallback when that call throws. Some return null, some return a freshly built empty object, and
 * one returns 0, so a caller must know which style a method uses. Most methods catch only
 * IOException, so other exceptions reach the caller; the two list methods catch every Exception.
 */
package com.lordemex.api;

import android.util.Log;

import com.lordemex.api.jackson.CustomObjectMapper;
import com.lordemex.dto.account.AccountStatusDto;
import com.lordemex.dto.account.GeneralHomeDetailsDto;
import com.lordemex.dto.alarm.AlarmStatusInformation;
import com.lordemex.dto.alarmLog.AlarmLogAmount;
import com.lordemex.dto.camera.AdvancedMotionDetectionInformation;
import com.lordemex.dto.camera.BasicStreamInformation;
import com.lordemex.dto.general.GeneralResponse;
import com.lordemex.dto.scheduler.OnOffScheduleDTO;
import com.lordemex.house.details.HouseDetails;
import com.lordemex.model.Accessories;
import com.lordemex.residents.Resident;
import com.lordemex.residents.Residents;

import logging.core.AppLogger;

import java.io.IOException;
import java.util.List;

public class LordemexFetcher {
    private static final String TAG = "LordemexFetcher";
    /**
     * Created once when the class loads and shared by every method here, so its configuration
     * applies to every response type parsed in this class.
     */
    public static final CustomObjectMapper jackson = new CustomObjectMapper();

    /**
     * Returns null when parsing throws, after a debug log line, so callers must null-check before
     * reading the alarm status.
     */
    public static AlarmStatusInformation getAlarmStatus(String jsonResponse){
        AlarmStatusInformation alarmType;
        try {

            alarmType = jackson.readValue(jsonResponse, AlarmStatusInformation.class);
        } catch (IOException e) {
            AppLogger.debug("getAlarmStatus: JSON ERRfOR GET ALARM STATUS");
            alarmType = null;
        }

        return alarmType;
    }


    /**
     * Same pattern as getAlarmStatus: null on a parse failure, with a debug log line.
     */
    public static Resident getCurrentResident(String res) {
        Resident currentResident;
        try {
            currentResident = jackson.readValue(res, Resident.class);
        } catch (IOException e) {
            AppLogger.debug("getAlarmStatus: JSON ERRfOR GET ALARM STATUS");
            currentResident = null;
        }

        return currentResident;
    }


    /**
     * Starts from a new empty AccountCameras, so a parse failure returns that empty object rather
     * than null; the stack trace is printed and not sent to AppLogger.
     */
    public static AccountCameras getCameras(String jsonResponse) {
        AccountCameras r;
        r = new AccountCameras();
        try {
            r = jackson.readValue(jsonResponse, AccountCameras.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return r;

    }

    /**
     * Null on failure, with a debug log line.
     */
    public static Camera getCamera(String jsonResponse){
        Camera camera;
        try {
            camera =jackson.readValue(jsonResponse, Camera.class);
        } catch (IOException e) {
            AppLogger.debug("getAlarmStatus: JSON ERRfOR GET ALARM STATUS");
            camera = null;
        }
        return camera;
    }

    /**
     * On failure returns a new empty GatewayDeviceDto instead of null. fetchGatewayStatus parses
     * the same type but returns null, so the two are not interchangeable for callers that
     * null-check.
     */
    public static GatewayDeviceDto getGateway(String jsonResponse){
        GatewayDeviceDto gateway;
        try {
            gateway =jackson.readValue(jsonResponse, GatewayDeviceDto.class);
        } catch (IOException e) {
            gateway = new GatewayDeviceDto();
        }
        return gateway;
    }

    /**
     * Logs through Android Log with the exception attached and returns null.
     */
    public static Accessories getAccessory(String jsonResponse){
        Accessories accessory;
        try {
            accessory =jackson.readValue(jsonResponse, Accessories.class);
        } catch (IOException e) {
            Log.e(TAG, "getAccountCameras: JSON ERROR CAMERA", e);
            accessory = null;
        }
        return accessory;
    }

    /**
     * Falls back to an empty BasicStreamInformation, so a caller never gets null here from a
     * failed parse.
     */
    public static BasicStreamInformation getStream(String jsonResponse){
        BasicStreamInformation gateway;
        try {
            gateway =jackson.readValue(jsonResponse, BasicStreamInformation.class);
        } catch (IOException e) {
            gateway = new BasicStreamInformation();
        }
        return gateway;
    }

    /**
     * Falls back to an empty AccountType instead of null.
     */
    public static AccountType getAccountType(String jsonResponse){
        AccountType accountType;
        try {
            accountType =jackson.readValue(jsonResponse, AccountType.class);
        } catch (IOException e) {
            accountType = new AccountType();
        }
        return accountType;
    }

    /**
     * Logs at info level and returns null when the schedule cannot be parsed.
     */
    public static OnOffScheduleDTO getOnOffSchedule(String jsonResponse) {
        OnOffScheduleDTO schedule;
        try {
            schedule = jackson.readValue(jsonResponse, OnOffScheduleDTO.class);
        } catch (IOException e) {
            AppLogger.info("OnOffScheduleDTO: JSON ERROR GET ON OFF SCHEDULE");
            schedule = null;
        }

        return schedule;
    }

    /**
     * Logs at info level and returns null on failure.
     */
    public static VideosInformation fetchCameraRecordings(String jsonResponse) {
        VideosInformation videosInformation;

        try {
            videosInformation = jackson.readValue(jsonResponse, VideosInformation.class);
        } catch (IOException e) {
            AppLogger.info("getAlarmStatus: JSON ERROR FETCH RECORDINGS");
            videosInformation = null;
        }

        return videosInformation;
    }

    /**
     * The variable starts at null and the catch is empty, so a failure yields null with nothing
     * logged.
     */
    public static SmartPlugsInformation getSmartPlugs(String jsonResponse) {
        SmartPlugsInformation smartPlugs = null;
        try {
            smartPlugs = jackson.readValue(jsonResponse, SmartPlugsInformation.class);
        } catch (IOException e) {

        }
        return smartPlugs;
    }

    /**
     * Logs through Android Log with the exception and returns null.
     */
    public static ThermostatsInformation getThermostats(String jsonResponse) {
        ThermostatsInformation thermostats;
        try {
            thermostats =jackson.readValue(jsonResponse, ThermostatsInformation.class);
        } catch (IOException e) {
            Log.e(TAG, "getAccountCameras: JSON ERROR THERMOSTATS", e);
            thermostats = null;
        }
        return thermostats;
    }

    /**
     * Prints the stack trace, logs at info level and returns null, so callers see null, not an
     * exception, when the auth body cannot be parsed.
     */
    public static OauthResponse fetchAuthResponse(String json){
        OauthResponse r;
        try {
            r = jackson.readValue(json, OauthResponse.class);
        } catch (IOException e) {
            e.printStackTrace();
            r = null;
            AppLogger.info("OauthResponse: JSON ERROR GET OauthResponse");
        }
        return r;
    }

    /**
     * Falls back to an empty ContactPersons instead of null.
     */
    public static ContactPersons getContacts(String jsonResponse){
        ContactPersons contactPersons;
        try {
            contactPersons =jackson.readValue(jsonResponse, ContactPersons.class);
        } catch (IOException e) {
            contactPersons = new ContactPersons();
        }
        return contactPersons;
    }

    /**
     * Falls back to an empty PushMessages instead of null.
     */
    public static PushMessages getPushMessages(String jsonResponse){
        PushMessages pushMessages;
        try {
            pushMessages =jackson.readValue(jsonResponse, PushMessages.class);
        } catch (IOException e) {
            pushMessages = new PushMessages();
        }
        return pushMessages;
    }

    /**
     * Same silent null fallback as getSmartPlugs. Each method from here through
     * fetchMotionDetectionInformation follows it, returning null with nothing logged.
     */
    public static AlarmLogsInformation getNotifications(String jsonResponse) {
        AlarmLogsInformation logInformation = null;
        try {
            logInformation =jackson.readValue(jsonResponse, AlarmLogsInformation.class);
        } catch (IOException e) {

        }
        return logInformation;
    }

    public static AlarmDetails getNotificationDetails(String jsonResponse) {
        AlarmDetails alarms = null;
        try {
            alarms =jackson.readValue(jsonResponse, AlarmDetails.class);
        } catch (IOException e) {

        }
        return alarms;
    }

    /**
     * Returns 0 when parsing throws and when readValue yields null, for example for a body that is
     * the literal JSON null. Otherwise it returns getTotalLogAmount. A real total of 0 therefore
     * looks the same as a failure to the caller.
     */
    public static int getNotificationsQuantity(String jsonResponse) {
        AlarmLogAmount alarmLogAmount;
        try {
            alarmLogAmount =jackson.readValue(jsonResponse, AlarmLogAmount.class);
        } catch (IOException e) {

            return 0;
        }
        if (alarmLogAmount == null)
            return 0;
        else
            return alarmLogAmount.getTotalLogAmount();
    }

    public static GeneralResponse getGeneralResponse(String jsonResponse) {
        GeneralResponse generalResponse = null;
        try {
            generalResponse =jackson.readValue(jsonResponse, GeneralResponse.class);
        } catch (IOException e) {
        }
        return generalResponse;
    }

    public static PushNotification getPushNotification(String jsonResponse) {
        PushNotification notification = null;
        try {
            notification =jackson.readValue(jsonResponse, PushNotification.class);
        } catch (IOException e) {

        }
        return notification;
    }

    public static GeneralHomeDetailsDto getHomeDetails(String jsonResponse) {
        GeneralHomeDetailsDto homeDetails = null;
        try {
            homeDetails = jackson.readValue(jsonResponse, GeneralHomeDetailsDto.class);
        } catch (IOException e) {

        }
        return homeDetails;
    }

    public static AccountStatusDto getAccountStatus(String jsonResponse) {
        AccountStatusDto accountStatus = null;
        try {
            accountStatus = jackson.readValue(jsonResponse, AccountStatusDto.class);
        } catch (IOException e) {

        }
        return accountStatus;
    }

    public static com.lordemex.dto.integration.HomePartnerDto getHomePartner(String jsonResponse) {
        com.lordemex.dto.integration.HomePartnerDto homePartner = null;
        try {
            homePartner = jackson.readValue(jsonResponse, com.lordemex.dto.integration.HomePartnerDto.class);
        } catch (IOException e) {

        }
        return homePartner;
    }

    public static PartnerDto getPartnerKey(String jsonResponse) {
        PartnerDto partner = null;
        try {
            partner = jackson.readValue(jsonResponse, PartnerDto.class);
        } catch (IOException e) {

        }
        return partner;
    }

    public static AdvancedMotionDetectionInformation fetchMotionDetectionInformation(String jsonResponse) {
        AdvancedMotionDetectionInformation motionDetectionInformation = null;
        try {
            motionDetectionInformation = jackson.readValue(jsonResponse, AdvancedMotionDetectionInformation.class);
        } catch (IOException e) {

        }
        return motionDetectionInformation;
    }

    /**
     * From here through fetchWifiStatus, each method prints the stack trace on failure and returns
     * null.
     */
    public static WeekSchedule fetchSmartPlugSchedule(String jsonResponse) {
        WeekSchedule weekSchedule = null;
        try {
            weekSchedule = jackson.readValue(jsonResponse, WeekSchedule.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return weekSchedule;
    }

    public static GatewayWeekSchedule fetchGatewaySchedule(String jsonResponse) {
        GatewayWeekSchedule weekSchedule = null;
        try {
            weekSchedule = jackson.readValue(jsonResponse, GatewayWeekSchedule.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return weekSchedule;
    }

    public static SmartPlug fetchSmartPlugDetails(String jsonResponse) {
        SmartPlug smartPlug = null;
        try {
            smartPlug = jackson.readValue(jsonResponse, SmartPlug.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return smartPlug;
    }

    public static SirenStatus fetchSirenStatus(String jsonResponse) {
        SirenStatus sirenStatus = null;
        try {
            sirenStatus = jackson.readValue(jsonResponse, SirenStatus.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sirenStatus;
    }

    public static AccessorySetting fetchAccessorySetting(String jsonResponse) {
        AccessorySetting accessorySetting = null;
        try {
            accessorySetting = jackson.readValue(jsonResponse, AccessorySetting.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return accessorySetting;
    }

    public static Bellbox31Setting fetchBell31Setting(String jsonResponse) {
        Bellbox31Setting bellbox31Setting = null;
        try {
            bellbox31Setting = jackson.readValue(jsonResponse, Bellbox31Setting.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bellbox31Setting;
    }

    /**
     * Parses the same type as getGateway but returns null on failure instead of an empty object.
     */
    public static GatewayDeviceDto fetchGatewayStatus(String jsonResponse) {
        GatewayDeviceDto gateway = null;
        try {
            gateway = jackson.readValue(jsonResponse, GatewayDeviceDto.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return gateway;
    }

    public static GatewayStatus fetchGatewayPreferences(String jsonResponse) {
        GatewayStatus gatewaySettings = null;
        try {
            gatewaySettings = jackson.readValue(jsonResponse, GatewayStatus.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return gatewaySettings;
    }

    public static ConfirmationBeep fetchConfirmationBeep(String jsonResponse) {
        ConfirmationBeep beep = null;
        try {
            beep = jackson.readValue(jsonResponse, ConfirmationBeep.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return beep;
    }

    /**
     * Builds GatewayDelays through its no-argument constructor and the keys in its JsonProperty
     * annotations; returns null on failure.
     */
    public static GatewayDelays fetchGatewayDelays(String jsonResponse) {
        GatewayDelays delays = null;
        try {
            delays = jackson.readValue(jsonResponse, GatewayDelays.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return delays;
    }

    public static ConnectionStatus fetchWifiStatus(String jsonResponse) {
        ConnectionStatus status = null;
        try {
            status = jackson.readValue(jsonResponse, ConnectionStatus.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Catches every Exception, not only IOException. So when readValue yields null, the
     * NullPointerException from getResidentList is swallowed and null is returned, as it is for
     * any other runtime error.
     */
    public static List<Resident> getResidents(String jsonResponse) {
        List<Resident> residents = null;
        try {

            residents = jackson.readValue(jsonResponse, Residents.class).getResidentList();

        } catch (Exception e) {

        }
        return residents;
    }

    /**
     * Same catch-all as getResidents. A null parse result or any runtime error ends as a null
     * list, not an exception.
     */
    public static List<AccessPoint> getAccessPoints(String jsonResponse) {
        List<AccessPoint> accessPoints = null;
        try {

            accessPoints = jackson.readValue(jsonResponse, AccessPoints.class).getAccessPoints();

        } catch (Exception e) {

        }
        return accessPoints;
    }

    /**
     * Silent null fallback, like the remaining methods below.
     */
    public static ResidentEditResponse getEditResponse(String jsonResponse) {
        ResidentEditResponse editResponse = null;
        try {
            editResponse = jackson.readValue(jsonResponse, ResidentEditResponse.class);
        } catch (IOException e) {
        }
        return editResponse;
    }

    public static HouseDetails getAddressDetails(String res) {
        HouseDetails houseDetails = null;
        try {
            houseDetails = jackson.readValue(res, HouseDetails.class);
        } catch (IOException e) {
        }
        return houseDetails;
    }

    public static LordemexBaseResponse getLordemexResponse(String res) {
        LordemexBaseResponse lordemexResponse = null;
        try {
            lordemexResponse = jackson.readValue(res, LordemexBaseResponse.class);
        } catch (IOException e) {
        }
        return lordemexResponse;
    }

    public static HomePartnersDto getHomePartners(String response) {
        HomePartnersDto homePartners = null;
        try {
            homePartners = jackson.readValue(response, HomePartnersDto.class);
        } catch (IOException e) {

        }
        return  homePartners;
    }
}
