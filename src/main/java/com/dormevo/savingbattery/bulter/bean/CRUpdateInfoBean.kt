package com.dormevo.savingbattery.bulter.bean

/**
 * Parsed from CRUpdateBean.configValue by Gson.
 */
class CRUpdateInfoBean {
    var versionId: String? = null
    var versionBody: String? = null
    var downloadUrl: String? = null
    /**
     * A field missing from the JSON stays null; CRNewVersionDialog treats only true as a forced
     * update.
     */
    var mustUpdate: Boolean? = null
}
