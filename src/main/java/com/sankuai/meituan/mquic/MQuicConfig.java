/*
 * Holds the settings handed to the native library in one call: MQuicManager.setQuicConfig passes a
 * whole instance to nativeSetConfigV2. The constructor creates one client, one transport and one
 * congestion settings object, and callers fill these through the getters and their setters before
 * that call. The nested objects are inner classes tied to this instance. Their fields are
 * package-private, and apart from isEnable_0_rtt_ they expose setters only. Four static fields sit
 * beside them as process-wide values that belong to no instance.
 */
package com.sankuai.meituan.mquic;

public class MQuicConfig {
    /**
     * Static and mutable, so a change here is seen by every part of the process; all four start
     * off or at zero.
     */
    public static boolean quicImplV2Enable = false;
    public static boolean quicClientV2Enable = false;
    public static boolean switchSocketCb = false;
    public static int loopNum = 0;
    /**
     * Public and non-final, so a caller can also replace or null the objects the constructor
     * built; the getters return whatever is stored now.
     */
    public TransportConfig transportConfig;
    public CongestionConfig congestionConfig;
    public ClientCustomConfig clientCustomConfig;

    /**
     * Building all three here means a fresh config never has a null section, even if a caller sets
     * nothing.
     */
    public MQuicConfig() {
        clientCustomConfig = new ClientCustomConfig();
        transportConfig = new TransportConfig();
        congestionConfig = new CongestionConfig();
    }

    public TransportConfig getTransportConfig() {
        return transportConfig;
    }

    public CongestionConfig getCongestionConfig() {
        return congestionConfig;
    }

    public ClientCustomConfig getClientCustomConfig() {
        return clientCustomConfig;
    }

    /**
     * Non-static inner class, so code outside this file must make instances through an existing
     * config, as config.new ClientCustomConfig(); the constructor already does this once.
     */
    public class ClientCustomConfig {
        int connect_retry_interval_ = 0;
        int connect_retry_count_ = 0;
        int cwnd_init_open_ = 0;
        int pto_ratio_ = 0;
        int disable_clear_cid_ = 0;
        int abtest_index_ = 0;
        /**
         * The only numeric field here that starts at 1; every other int in this class starts at 0,
         * either explicitly or by Java's default.
         */
        int server_abtest_ = 1;
        /**
         * Fields without an initializer hold Java's defaults, 0 or false, until their setter is
         * called.
         */
        int keep_alive_interval_;
        int psk_interval_;
        int max_write_pkt_cnt_;
        int socket_retry_count_;
        String socket_retry_errno_ = "";
        boolean enable_write_log_;
        boolean enable_report_connect_trace_;
        boolean enable_log_send_errno_;
        boolean enable_report_connect_errno_;
        boolean enable_jni_opt_;
        boolean enable_free_ECC_;

        /**
         * Setters store the value as given, with no range or null checks, so zero or negative
         * values stay in the object as passed.
         */
        public void setMax_write_pkt_cnt_(int max_write_pkt_cnt_) {
            this.max_write_pkt_cnt_ = max_write_pkt_cnt_;
        }

        public void setEnable_report_connect_errno_(boolean enable_report_connect_errno_) {
            this.enable_report_connect_errno_ = enable_report_connect_errno_;
        }

        public void setEnable_jni_opt_(boolean enable_jni_opt_) {
            this.enable_jni_opt_ = enable_jni_opt_;
        }

        public void setConnect_retry_interval_(int connect_retry_interval_) {
            this.connect_retry_interval_ = connect_retry_interval_;
        }

        public void setConnect_retry_count_(int connect_retry_count_) {
            this.connect_retry_count_ = connect_retry_count_;
        }

        public void setEnable_log_send_errno_(boolean enable_log_send_errno_) {
            this.enable_log_send_errno_ = enable_log_send_errno_;
        }

        public void setEnable_report_connect_trace_(boolean enable_report_connect_trace_) {
            this.enable_report_connect_trace_ = enable_report_connect_trace_;
        }

        public void setEnable_write_log_(boolean enable_write_log_) {
            this.enable_write_log_ = enable_write_log_;
        }

        public void setCwnd_init_open_(int cwnd_init_open_) {
            this.cwnd_init_open_ = cwnd_init_open_;
        }

        public void setPto_ratio_(int pto_ratio_) {
            this.pto_ratio_ = pto_ratio_;
        }

        public void setDisable_clear_cid_(int disable_clear_cid_) {
            this.disable_clear_cid_ = disable_clear_cid_;
        }

        public void setAbtest_index_(int abtest_index_) {
            this.abtest_index_ = abtest_index_;
        }

        public void setServer_abtest_(int server_abtest_) {
            this.server_abtest_ = server_abtest_;
        }

        public void setEnable_free_ECC_(boolean enable_free_ECC_) {
            this.enable_free_ECC_ = enable_free_ECC_;
        }

        public void setPsk_interval_(int psk_interval_) {
            this.psk_interval_ = psk_interval_;
        }

        public void setKeep_alive_interval_(int keep_alive_interval_) {
            this.keep_alive_interval_ = keep_alive_interval_;
        }

        /**
         * Unlike the other fields this one is a reference, so passing null leaves it null.
         */
        public void setSocket_retry_errno_(String socket_retry_errno_) {
            this.socket_retry_errno_ = socket_retry_errno_;
        }

        public void setSocket_retry_count_(int socket_retry_count_) {
            this.socket_retry_count_ = socket_retry_count_;
        }
    }

    /**
     * Every numeric field here is long, so values beyond the int range can be stored, unlike most
     * of the client settings.
     */
    public class TransportConfig {
        long max_idle_timeout_;
        long initial_max_stream_data_uni_;
        long initial_max_stream_data_bidi_local_;
        long initial_max_stream_data_bidi_remote_;
        long initial_max_streams_bidi_;
        long initial_max_streams_uni_;
        long max_ack_delay_;
        long initial_max_data_;
        long active_connection_id_limit_;
        long max_retransmit_duration_;
        boolean disable_active_migration_;
        /**
         * Starts false; isEnable_0_rtt_ is the one getter in these nested classes, so this is the
         * one setting Java code can read back.
         */
        boolean enable_0_rtt_;

        public void setActive_connection_id_limit_(long active_connection_id_limit_) {
            this.active_connection_id_limit_ = active_connection_id_limit_;
        }

        public void setDisable_active_migration_(boolean disable_active_migration_) {
            this.disable_active_migration_ = disable_active_migration_;
        }

        public void setInitial_max_data_(long initial_max_data_) {
            this.initial_max_data_ = initial_max_data_;
        }

        public void setInitial_max_stream_data_bidi_local_(long initial_max_stream_data_bidi_local_) {
            this.initial_max_stream_data_bidi_local_ = initial_max_stream_data_bidi_local_;
        }

        public void setInitial_max_stream_data_bidi_remote_(long initial_max_stream_data_bidi_remote_) {
            this.initial_max_stream_data_bidi_remote_ = initial_max_stream_data_bidi_remote_;
        }

        public void setInitial_max_stream_data_uni_(long initial_max_stream_data_uni_) {
            this.initial_max_stream_data_uni_ = initial_max_stream_data_uni_;
        }

        public void setInitial_max_streams_bidi_(long initial_max_streams_bidi_) {
            this.initial_max_streams_bidi_ = initial_max_streams_bidi_;
        }

        public void setInitial_max_streams_uni_(long initial_max_streams_uni_) {
            this.initial_max_streams_uni_ = initial_max_streams_uni_;
        }

        public void setMax_ack_delay_(long max_ack_delay_) {
            this.max_ack_delay_ = max_ack_delay_;
        }

        public void setMax_idle_timeout_(long max_idle_timeout_) {
            this.max_idle_timeout_ = max_idle_timeout_;
        }

        /**
         * Returns the stored flag only; it does not ask the native library about its own support,
         * which MQuicManager.is0rttCompliant reports separately.
         */
        public boolean isEnable_0_rtt_() {
            return enable_0_rtt_;
        }

        public void setEnable_0_rtt_(boolean enable_0_rtt_) {
            this.enable_0_rtt_ = enable_0_rtt_;
        }

        public void setMax_retransmit_duration_(long max_retransmit_duration_) {
            this.max_retransmit_duration_ = max_retransmit_duration_;
        }
    }

    /**
     * The first four fields are long and the rest int, so their setters take those types.
     */
    public class CongestionConfig {
        long init_cwnd_;
        long max_udp_payload_size_;
        long initial_rtt_;
        long ack_thresh_;
        int use_adaptive_reorder_threshold_;
        int use_app_limit_;
        int cc_algo_;
        int use_dynamic_switch_cc_algo_;
        /**
         * Named without the trailing underscore the other fields carry; its setter keeps the same
         * spelling.
         */
        int use_min_rtt_expire;

        public void setAck_thresh_(long ack_thresh_) {
            this.ack_thresh_ = ack_thresh_;
        }

        /**
         * Stored as given; any int is accepted, and nothing here limits it to a set of values.
         */
        public void setCc_algo_(int cc_algo_) {
            this.cc_algo_ = cc_algo_;
        }

        public void setInit_cwnd_(long init_cwnd_) {
            this.init_cwnd_ = init_cwnd_;
        }

        public void setInitial_rtt_(long initial_rtt_) {
            this.initial_rtt_ = initial_rtt_;
        }

        public void setMax_udp_payload_size_(long max_udp_payload_size_) {
            this.max_udp_payload_size_ = max_udp_payload_size_;
        }

        public void setUse_adaptive_reorder_threshold_(int use_adaptive_reorder_threshold_) {
            this.use_adaptive_reorder_threshold_ = use_adaptive_reorder_threshold_;
        }

        public void setUse_app_limit_(int use_app_limit_) {
            this.use_app_limit_ = use_app_limit_;
        }

        public void setUse_dynamic_switch_cc_algo_(int use_dynamic_switch_cc_algo_) {
            this.use_dynamic_switch_cc_algo_ = use_dynamic_switch_cc_algo_;
        }

        public void setUse_min_rtt_expire(int use_min_rtt_expire) {
            this.use_min_rtt_expire = use_min_rtt_expire;
        }
    }
}
