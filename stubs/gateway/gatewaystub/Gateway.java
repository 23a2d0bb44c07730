/*
 * Stand-in for the AG300 gateway (not the real device): one gateway of the data file, its state
 * (notify flags, measures, alarms raised at run time) and its answers to the AG300 commands.
 */
package gatewaystub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Replies are the JSON of the app's info classes (keys = their field names). Each reply echoes
 * device_type and device_index, and the other request fields the app matches on.
 */
final class Gateway {

    static final short QUERY_DEVICE_LIST = 0x1500;
    static final short QUERY_PARA_STATUS = 0x1501;
    static final short QUERY_ALARM_HISTORY = 0x1502;
    static final short QUERY_POWER_HISTORY = 0x1503;
    static final short QUERY_DEVICE_PARA = 0x1504;
    static final short QUERY_FAE_CONTACT_INFO = 0x1507;
    static final short QUERY_ALARM_NOTIFY_STATUS = 0x1508;
    static final short SET_ALARM_NOTIFY_STATUS = 0x1509;
    static final short QUERY_CONTROL_TABLE = 0x1517;
    static final short APP_CONTROL = 0x1518;
    static final short QUERY_FFT_DATA = 0x151A;
    static final short QUERY_DATA_STATUS = 0x151B;

    /** Power history page size (the app asks page number = items it holds / 28). */
    private static final int POWER_PAGE = 28;
    private static final int POWER_DAYS = 90;
    private static final int POWER_MONTHS = 36;
    private static final int POWER_YEARS = 5;

    /** 2025-01-01T00:00:00Z, where counters (per_hour) start from their value. */
    private static final long GROWTH_START = 1735689600000L;

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter MONTH = DateTimeFormatter.ofPattern("yyyy-MM");

    final GatewayData.GatewayDef def;
    private String vibrationNotify;
    private String plcNotify;
    /** Started measures, by device and control: start time in ms. */
    private final Map<String, Long> measureStarts = new HashMap<>();
    /** Alarms raised at run time, by device (newest first), before those of the data file. */
    private final Map<GatewayData.DeviceDef, JsonArray> raisedAlarms = new HashMap<>();
    private int nextAlarmIndex = 1000;
    /** The last request body of each command code (GatewayStub.lastRequest). */
    final Map<Short, JsonObject> lastRequests = new ConcurrentHashMap<>();

    Gateway(GatewayData.GatewayDef def) {
        this.def = def;
        this.vibrationNotify = def.vibration;
        this.plcNotify = def.PLC;
    }

    String username() {
        return def.username;
    }

    /**
     * The reply to an AG300 command, or null when none is due (0x1518, unknown codes).
     * appAddress is the account address the app uses for this gateway.
     */
    synchronized JsonObject handle(short code, JsonObject req, String appAddress) {
        lastRequests.put(code, req);
        long now = System.currentTimeMillis();
        switch (code) {
            case QUERY_DEVICE_LIST:
                return deviceList(req, appAddress);
            case QUERY_PARA_STATUS:
                return paraStatus(req, now);
            case QUERY_ALARM_HISTORY:
                return alarmHistory(req);
            case QUERY_POWER_HISTORY:
                return powerHistory(req, now);
            case QUERY_DEVICE_PARA:
                return deviceParas(req, now);
            case QUERY_FAE_CONTACT_INFO: {
                GatewayData.DeviceDef d = device(req);
                return echo(req, "contact_info", copy(d == null ? null : d.contact_info));
            }
            case QUERY_ALARM_NOTIFY_STATUS:
                return notifyStatus();
            case SET_ALARM_NOTIFY_STATUS:
                // The app sends "vibration" and "plc" (lower case); the reply says "PLC".
                vibrationNotify = getInt(req, "vibration", 0) != 0 ? "1" : "0";
                plcNotify = getInt(req, "plc", 0) != 0 ? "1" : "0";
                return notifyStatus();
            case QUERY_CONTROL_TABLE:
                return controlTable(req, now);
            case APP_CONTROL:
                startMeasure(req, now);
                return null;
            case QUERY_FFT_DATA:
                return fftData(req, now);
            case QUERY_DATA_STATUS: {
                GatewayData.DeviceDef d = device(req);
                return echo(req, "data_list", copy(d == null ? null : d.data_list));
            }
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- commands

    private JsonObject deviceList(JsonObject req, String appAddress) {
        int type = getInt(req, "device_type", 0);
        int index = getInt(req, "device_index", -1);
        boolean withInfo = getInt(req, "info_list", 0) != 0;
        JsonArray list = new JsonArray();
        for (GatewayData.DeviceDef d : def.devices) {
            // type 0 and index -1 mean every device.
            if ((type != 0 && type != d.device_type) || (index >= 0 && index != d.device_index)) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("address", appAddress);
            o.addProperty("type", d.device_type);
            o.addProperty("index", d.device_index);
            o.addProperty("name", d.name);
            o.addProperty("alarm_status", d.alarm_status);
            o.addProperty("control_point", d.control_point);
            o.add("count_list", countList(d));
            o.add("status_list", copy(d.status_list));
            // The list reply must carry an empty info_list: one device with info is a detail reply.
            o.add("info_list", withInfo ? copy(d.info_list) : new JsonArray());
            list.add(o);
        }
        JsonObject reply = new JsonObject();
        reply.add("device_list", list);
        return reply;
    }

    /** Number of parameters per para_type; 27/28/30 are views of the vibration nodes. */
    private static JsonArray countList(GatewayData.DeviceDef d) {
        Map<Integer, Integer> counts = new TreeMap<>();
        if (d.paras != null) {
            for (GatewayData.ParaGroupDef g : d.paras) {
                if (g.para_type == 27 || g.para_type == 28 || g.para_type == 30 || g.list == null) {
                    continue;
                }
                Integer old = counts.get(g.para_type);
                counts.put(g.para_type, (old == null ? 0 : old) + g.list.size());
            }
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<Integer, Integer> e : counts.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("para_type", e.getKey());
            o.addProperty("para_count", e.getValue());
            list.add(o);
        }
        return list;
    }

    private JsonObject deviceParas(JsonObject req, long now) {
        GatewayData.DeviceDef d = device(req);
        int paraType = getInt(req, "para_type", 0);
        JsonArray groups = new JsonArray();
        if (d != null && d.paras != null) {
            for (GatewayData.ParaGroupDef g : d.paras) {
                // para_type 0 asks for every type.
                if (paraType != 0 && paraType != g.para_type) {
                    continue;
                }
                JsonArray list = new JsonArray();
                for (GatewayData.ParaDef p : g.list) {
                    JsonObject o = paraItem(g.para_type, p, now);
                    o.addProperty("url", nz(p.url));
                    list.add(o);
                }
                JsonObject group = new JsonObject();
                group.addProperty("para_type", g.para_type);
                group.add("list", list);
                groups.add(group);
            }
        }
        JsonObject reply = echo(req, null, null);
        reply.add("para_list", groups);
        return reply;
    }

    private JsonObject paraStatus(JsonObject req, long now) {
        GatewayData.DeviceDef d = device(req);
        int paraType = getInt(req, "para_type", 0);
        int paraIndex = getInt(req, "para_index", 0);
        int period = getInt(req, "period_type", 0);
        JsonArray list = new JsonArray();
        GatewayData.ParaGroupDef g = group(d, paraType);
        if (g != null) {
            for (GatewayData.ParaDef p : g.list) {
                // para_index 0 (the vibration charts) asks for every parameter of the type.
                if (paraIndex != 0 && paraIndex != p.para_index) {
                    continue;
                }
                JsonObject o = paraItem(paraType, p, now);
                o.add("statistics", statistics(paraType, p, period, now));
                list.add(o);
            }
        }
        JsonObject reply = echo(req, null, null);
        reply.addProperty("para_type", paraType);
        reply.addProperty("period_type", period);
        reply.add("para_list", list);
        return reply;
    }

    /**
     * Period 0: the last 20 samples, 3 s apart; 1: 24 hours; 2: 7 days; 3: 30 days. Oldest first.
     */
    private static JsonArray statistics(int paraType, GatewayData.ParaDef p, int period, long now) {
        JsonArray list = new JsonArray();
        LocalDateTime end = LocalDateTime.ofInstant(Instant.ofEpochMilli(now), ZoneId.systemDefault());
        int count;
        ChronoUnit unit;
        DateTimeFormatter format;
        switch (period) {
            case 0:
                count = 20;
                unit = ChronoUnit.SECONDS;
                end = end.withNano(0).withSecond(end.getSecond() / 3 * 3);
                format = TIME;
                break;
            case 1:
                count = 24;
                unit = ChronoUnit.HOURS;
                end = end.truncatedTo(ChronoUnit.HOURS);
                format = TIME;
                break;
            case 2:
            case 3:
                count = period == 2 ? 7 : 30;
                unit = ChronoUnit.DAYS;
                end = end.truncatedTo(ChronoUnit.DAYS);
                format = DAY;
                break;
            default:
                return list;
        }
        long step = period == 0 ? 3 : 1;
        for (int i = count - 1; i >= 0; i--) {
            LocalDateTime at = end.minus(i * step, unit);
            long ms = at.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
            JsonObject o = new JsonObject();
            o.addProperty("date", at.format(format));
            o.addProperty("value", valueText(paraType, p, ms));
            list.add(o);
        }
        return list;
    }

    private JsonObject alarmHistory(JsonObject req) {
        GatewayData.DeviceDef d = device(req);
        JsonArray list = new JsonArray();
        if (d != null) {
            JsonArray raised = raisedAlarms.get(d);
            if (raised != null) {
                list.addAll(raised);
            }
            if (d.alarm_history != null) {
                list.addAll(d.alarm_history);
            }
        }
        return echo(req, "alarm_history", list);
    }

    /**
     * type 1: one item per day, 2: per month, 3: per year; newest first; page number holds the
     * items [28 * number, 28 * number + 28). Today's (this month's, ...) item grows during the day.
     */
    private JsonObject powerHistory(JsonObject req, long now) {
        GatewayData.DeviceDef d = device(req);
        int type = getInt(req, "type", 1);
        int number = getInt(req, "number", 0);
        JsonArray list = new JsonArray();
        LocalDateTime nowTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(now), ZoneId.systemDefault());
        LocalDate today = nowTime.toLocalDate();
        double dayFraction = (nowTime.toLocalTime().toSecondOfDay() + 1) / 86400.0;
        int total = type == 2 ? POWER_MONTHS : (type == 3 ? POWER_YEARS : POWER_DAYS);
        if (d != null && number >= 0) {
            for (int k = number * POWER_PAGE; k < Math.min(total, (number + 1) * POWER_PAGE); k++) {
                String date;
                double power;
                if (type == 2) {
                    YearMonth month = YearMonth.from(today).minusMonths(k);
                    date = month.format(MONTH);
                    power = energyBetween(d, month.atDay(1), month.atEndOfMonth(), today, dayFraction);
                } else if (type == 3) {
                    int year = today.getYear() - k;
                    date = String.valueOf(year);
                    power = energyBetween(d, LocalDate.of(year, 1, 1), LocalDate.of(year, 12, 31), today, dayFraction);
                } else {
                    LocalDate day = today.minusDays(k);
                    date = day.format(DAY);
                    power = energyBetween(d, day, day, today, dayFraction);
                }
                JsonObject o = new JsonObject();
                o.addProperty("power", String.format(Locale.US, "%.1f", power));
                o.addProperty("date", date);
                list.add(o);
            }
        }
        JsonObject reply = echo(req, null, null);
        reply.addProperty("type", type);
        reply.addProperty("number", number);
        reply.add("power_history_list", list);
        return reply;
    }

    /** Energy used from first to last (inclusive), up to now. */
    private static double energyBetween(GatewayData.DeviceDef d, LocalDate first, LocalDate last,
                                        LocalDate today, double todayFraction) {
        double sum = 0;
        for (LocalDate day = first; !day.isAfter(last) && !day.isAfter(today); day = day.plusDays(1)) {
            double use = d.daily_energy * (1 + 0.25 * Math.sin(day.toEpochDay() * 0.7 + d.device_index));
            sum += day.equals(today) ? use * todayFraction : use;
        }
        return sum;
    }

    private JsonObject controlTable(JsonObject req, long now) {
        GatewayData.DeviceDef d = device(req);
        JsonArray list = new JsonArray();
        if (d != null && d.control_list != null) {
            for (GatewayData.ControlDef c : d.control_list) {
                JsonObject para = new JsonObject();
                para.addProperty("para_name", nz(c.para_name));
                para.addProperty("para_unit", nz(c.para_unit));
                para.addProperty("para_status", c.para_status);
                para.addProperty("para_enable", c.para_enable);
                para.addProperty("switch_type", c.switch_type);
                Long start = measureStarts.get(measureKey(d, c.control_index));
                if (start == null) {
                    para.addProperty("para_value", nz(c.para_value));
                    para.addProperty("para_info", nz(c.para_info));
                    para.addProperty("para_note", nz(c.para_note));
                } else if (now < start + c.measure_seconds * 1000L) {
                    para.addProperty("para_value", nz(c.para_value));
                    para.addProperty("para_info", nz(c.para_info));
                    para.addProperty("para_note", "measuring");
                } else {
                    long done = start + c.measure_seconds * 1000L;
                    para.addProperty("para_value", measureResult(d, c.control_index, done));
                    para.addProperty("para_info", "measure");
                    para.addProperty("para_note", "do_measure");
                }
                JsonArray paras = new JsonArray();
                paras.add(para);
                JsonObject o = new JsonObject();
                o.addProperty("control_index", c.control_index);
                o.addProperty("control_type", c.control_type);
                o.add("para_list", paras);
                list.add(o);
            }
        }
        return echo(req, "control_list", list);
    }

    private void startMeasure(JsonObject req, long now) {
        GatewayData.DeviceDef d = device(req);
        int index = getInt(req, "control_index", -1);
        if (d == null || d.control_list == null) {
            return;
        }
        for (GatewayData.ControlDef c : d.control_list) {
            if (c.control_index == index && "action".equals(c.control_type) && c.para_enable != 0) {
                String key = measureKey(d, index);
                Long start = measureStarts.get(key);
                // A measure already running is not restarted.
                if (start == null || now >= start + c.measure_seconds * 1000L) {
                    measureStarts.put(key, now);
                }
            }
        }
    }

    /** The mean RMS of vibration group control_index (1-based) when the measure ended. */
    private static String measureResult(GatewayData.DeviceDef d, int controlIndex, long at) {
        GatewayData.ParaGroupDef g = group(d, 2);
        double sum = 0;
        int n = 0;
        if (g != null) {
            for (GatewayData.ParaDef p : g.list) {
                if ((p.para_index - 1) / 3 == controlIndex - 1) {
                    sum += valueAt(2, p, at);
                    n++;
                }
            }
        }
        return String.format(Locale.US, "%.2f", n == 0 ? 1 + 0.5 * Math.sin(at / 1000.0) : sum / n);
    }

    private JsonObject fftData(JsonObject req, long now) {
        GatewayData.DeviceDef d = device(req);
        int paraType = getInt(req, "para_type", 28);
        int paraIndex = getInt(req, "para_index", 0);
        GatewayData.ParaDef p = null;
        GatewayData.ParaGroupDef g = group(d, paraType);
        if (g != null) {
            for (GatewayData.ParaDef candidate : g.list) {
                if (candidate.para_index == paraIndex) {
                    p = candidate;
                }
            }
        }
        JsonArray data = new JsonArray();
        if (p != null && p.fft != null) {
            double t = now / 1000.0;
            double top = 0;
            for (double[] peak : p.fft.peaks) {
                top = Math.max(top, peak[1]);
            }
            for (int i = 1; i <= p.fft.count; i++) {
                int hz = i * p.fft.step;
                double v = top * 0.03 * (1 + Math.sin(i * 1.7 + t / 5));
                for (double[] peak : p.fft.peaks) {
                    double x = (hz - peak[0]) / (p.fft.step * 0.8);
                    v += peak[1] * Math.exp(-x * x) * (1 + 0.1 * Math.sin(t / 7 + peak[0]));
                }
                JsonObject o = new JsonObject();
                o.addProperty("Hz", hz);
                o.addProperty("value", format(p, v));
                data.add(o);
            }
        }
        JsonObject reply = echo(req, null, null);
        reply.addProperty("para_type", paraType);
        reply.addProperty("para_index", paraIndex);
        reply.addProperty("name", p == null ? "" : nz(p.name));
        reply.add("FFT_data", data);
        return reply;
    }

    private JsonObject notifyStatus() {
        JsonObject reply = new JsonObject();
        reply.addProperty("vibration", vibrationNotify);
        reply.addProperty("PLC", plcNotify);
        return reply;
    }

    // ---------------------------------------------------------------- alarm events

    /**
     * The AlarmEventInfo JSON of an alarm on device deviceIndex's node nodeName (null when the
     * gateway has no such device); the alarm is also added to the device's alarm history.
     * node_type is the para_type of the parameter of that name, 32 (PLC) for any other name.
     */
    synchronized JsonObject raiseAlarm(int deviceIndex, String nodeName, int alarmStatus) {
        GatewayData.DeviceDef d = null;
        for (GatewayData.DeviceDef candidate : def.devices) {
            if (candidate.device_index == deviceIndex) {
                d = candidate;
                break;
            }
        }
        if (d == null) {
            return null;
        }
        long now = System.currentTimeMillis();
        int nodeType = 32;
        String value = "";
        String limit = "";
        if (d.paras != null) {
            search:
            for (GatewayData.ParaGroupDef g : d.paras) {
                for (GatewayData.ParaDef p : g.list) {
                    if (nodeName.equalsIgnoreCase(p.name)) {
                        nodeName = p.name;
                        nodeType = g.para_type;
                        value = valueText(g.para_type, p, now);
                        // 2 and 4 are early warnings.
                        limit = nz(alarmStatus == 2 || alarmStatus == 4 ? p.early_warning : p.limit);
                        break search;
                    }
                }
            }
        }
        JsonObject history = new JsonObject();
        history.addProperty("index", nextAlarmIndex++);
        history.addProperty("node_type", nodeType);
        history.addProperty("name", nodeName);
        history.addProperty("alarm_status", alarmStatus);
        history.addProperty("time", LocalDateTime.ofInstant(Instant.ofEpochMilli(now), ZoneId.systemDefault()).format(TIME));
        history.addProperty("alarm_value", value);
        history.addProperty("limit", limit);
        JsonArray raised = raisedAlarms.get(d);
        JsonArray newList = new JsonArray();
        newList.add(history);
        if (raised != null) {
            newList.addAll(raised);
        }
        raisedAlarms.put(d, newList);

        JsonObject event = new JsonObject();
        event.addProperty("name", nodeName);
        event.addProperty("node_type", nodeType);
        event.addProperty("alarm_status", alarmStatus);
        event.addProperty("device_name", d.name);
        event.addProperty("device_type", d.device_type);
        event.addProperty("device_index", d.device_index);
        event.addProperty("control_point", d.control_point);
        return event;
    }

    // ---------------------------------------------------------------- helpers

    /**
     * value + per_hour * hours since GROWTH_START + swing * (a few-minute sine plus a weekly
     * sine), with a phase per parameter.
     */
    static double valueAt(int paraType, GatewayData.ParaDef p, long millis) {
        double t = millis / 1000.0;
        double phase = p.para_index * 1.7 + paraType * 0.9;
        double fast = Math.sin(2 * Math.PI * t / (240 + 13 * p.para_index) + phase);
        double slow = Math.sin(2 * Math.PI * t / (7 * 86400.0) + phase);
        double hours = Math.max(0, millis - GROWTH_START) / 3600000.0;
        return p.value + p.per_hour * hours + p.swing * (0.7 * fast + 0.3 * slow);
    }

    private static String format(GatewayData.ParaDef p, double v) {
        return String.format(Locale.US, "%." + Math.max(0, p.decimals) + "f", v);
    }

    /** The shown value at millis: a state of p.states, or the number valueAt formatted. */
    private static String valueText(int paraType, GatewayData.ParaDef p, long millis) {
        if (p.states != null && !p.states.isEmpty()) {
            long slot = millis / (Math.max(1, p.state_seconds) * 1000L) + p.para_index;
            return p.states.get((int) (slot % p.states.size()));
        }
        return format(p, valueAt(paraType, p, millis));
    }

    private static JsonObject paraItem(int paraType, GatewayData.ParaDef p, long now) {
        JsonObject o = new JsonObject();
        o.addProperty("para_index", p.para_index);
        o.addProperty("name", nz(p.name));
        o.addProperty("attribute", nz(p.attribute));
        o.addProperty("value", valueText(paraType, p, now));
        o.addProperty("high", nz(p.high));
        o.addProperty("limit", nz(p.limit));
        o.addProperty("early_warning", nz(p.early_warning));
        o.addProperty("low", nz(p.low));
        o.addProperty("down_limit", nz(p.down_limit));
        o.addProperty("down_early_warning", nz(p.down_early_warning));
        return o;
    }

    private GatewayData.DeviceDef device(JsonObject req) {
        int type = getInt(req, "device_type", 0);
        int index = getInt(req, "device_index", 0);
        for (GatewayData.DeviceDef d : def.devices) {
            if (d.device_type == type && d.device_index == index) {
                return d;
            }
        }
        return null;
    }

    private static GatewayData.ParaGroupDef group(GatewayData.DeviceDef d, int paraType) {
        if (d != null && d.paras != null) {
            for (GatewayData.ParaGroupDef g : d.paras) {
                if (g.para_type == paraType && g.list != null) {
                    return g;
                }
            }
        }
        return null;
    }

    /** {device_type, device_index} from the request, plus key: value when key is not null. */
    private static JsonObject echo(JsonObject req, String key, JsonElement value) {
        JsonObject reply = new JsonObject();
        reply.addProperty("device_type", getInt(req, "device_type", 0));
        reply.addProperty("device_index", getInt(req, "device_index", 0));
        if (key != null) {
            reply.add(key, value);
        }
        return reply;
    }

    private static String measureKey(GatewayData.DeviceDef d, int controlIndex) {
        return d.device_type + "/" + d.device_index + "/" + controlIndex;
    }

    private static JsonArray copy(JsonArray array) {
        return array == null ? new JsonArray() : array.deepCopy();
    }

    static int getInt(JsonObject o, String key, int fallback) {
        try {
            JsonElement e = o == null ? null : o.get(key);
            return e == null || e.isJsonNull() ? fallback : e.getAsInt();
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }
}
