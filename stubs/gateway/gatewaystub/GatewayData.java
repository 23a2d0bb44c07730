/*
 * Stand-in for the AG300 gateway (not the real device): the shape of its data file
 * (stubs/gateway/gateways.json), read with Gson. Keys are the JSON keys of the file.
 */
package gatewaystub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Root of the data file: {"gateways":[Gateway...]}.
 */
final class GatewayData {

    List<GatewayDef> gateways;

    static GatewayData read(File file) throws IOException {
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            GatewayData data = new Gson().fromJson(reader, GatewayData.class);
            if (data == null || data.gateways == null || data.gateways.isEmpty()) {
                throw new IOException("no gateways in " + file);
            }
            return data;
        }
    }

    /** One gateway: its LongTooth id, account, crypt code book, notify flags and devices. */
    static final class GatewayDef {
        String longtooth_id;
        String username;
        String password;
        List<String> code_book;
        /** Initial alarm-notify flags, "1" on / "0" off. */
        String vibration = "1";
        String PLC = "1";
        List<DeviceDef> devices;
    }

    /** One device behind a gateway. The JsonArray members are sent as they stand. */
    static final class DeviceDef {
        int device_type;
        int device_index;
        String name;
        int alarm_status;
        String control_point = "";
        /** Mean energy use per day (kWh), the base of the power history. */
        double daily_energy = 300;
        /** [{para_name, para_status}] ("Left Machine" / "Right Machine"). */
        JsonArray status_list;
        /** [{info_name, info}]. */
        JsonArray info_list;
        List<ParaGroupDef> paras;
        /** [{data_name, data_status}]. */
        JsonArray data_list;
        /** [{index, node_type, name, alarm_status, time, alarm_value, limit}], newest first. */
        JsonArray alarm_history;
        /** [{type (1 contact, 2 maintenance), name, number}]. */
        JsonArray contact_info;
        List<ControlDef> control_list;
    }

    /** The parameters of one para_type. */
    static final class ParaGroupDef {
        int para_type;
        List<ParaDef> list;
    }

    /**
     * One parameter. Its value is value + per_hour * (hours since 2025-01-01 UTC) + swing * (a sine
     * on time); decimals digits are shown (or one of states). The limits are sent as written.
     */
    static final class ParaDef {
        int para_index;
        String name;
        String attribute = "";
        String url = "";
        double value;
        double swing;
        /** Growth per hour (counters such as Energy or work hours). */
        double per_hour;
        int decimals = 1;
        /** A status parameter: shows these values in turn, one per state_seconds, instead. */
        List<String> states;
        int state_seconds = 60;
        String high = "";
        String limit = "";
        String early_warning = "";
        String low = "";
        String down_limit = "";
        String down_early_warning = "";
        /** Spectrum of an FFT parameter (para_type 28 / 30). */
        FftDef fft;
    }

    /** count lines at step Hz (whole numbers), with peaks [[Hz, amplitude], ...]. */
    static final class FftDef {
        int step = 5;
        int count = 40;
        List<double[]> peaks;
    }

    /** One control (only control_type "action" is shown by the app). */
    static final class ControlDef {
        int control_index;
        String control_type;
        String para_name;
        String para_value = "";
        String para_unit = "";
        /** "nomeasure" / "measure". */
        String para_info = "nomeasure";
        /** "start_measure" / "measuring" / "do_measure". */
        String para_note = "start_measure";
        int para_status;
        int para_enable = 1;
        int switch_type;
        /** Seconds a measure started by a control command takes. */
        int measure_seconds = 6;
    }
}
