// Stand-in for the MTNB JS bridge module: a named group of commands.
package com.meituan.android.interfaces;

public interface JsNativeModule {
    ModuleInfo getInfo();

    boolean isSupport(JsMessage msg);

    JsNativeCommand getCommand(JsMessage msg);

    class ModuleInfo {
        private String businessName;
        private String version;
        private String name;

        public String getBusinessName() {
            return businessName;
        }

        public void setBusinessName(String businessName) {
            this.businessName = businessName;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
