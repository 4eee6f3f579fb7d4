/*
 * Carries a customer's editable settings. CustomerInfo uses this same class for the values the
 * server returns, so one object can be read, changed and sent back.
 */
package com.calsatec.clevvermailadmin.business.requests

/**
 * A customer's settings as the update takes them; flags are 0 (no) or 1 (yes).
 */
class CustomerChangeRequest {
    var customer_id: String? = null
    var email: String? = null
    var status: String? = null
    var primary_location_id: String? = null
    var timezone: String? = null
    var invoice_type: String? = null
    var invoice_code: String? = null
    var shipping_factor_fc: String? = null
    var min_enterprise_user: String? = null
    var min_enterprise_postbox: String? = null
    var pricing_type: String? = null
    var partner_code: String? = null
    /**
     * Each flag is an Int? rather than a Boolean, so a flag left null stays apart from 0.
     */
    var charge_fee_flag: Int? = null
    var required_verification_flag: Int? = null
    var allow_pickup_process_flag: Int? = null
    var allow_collect_accross_postbox_flag: Int? = null
    var allow_collect_accross_user_flag: Int? = null
    var support_amex_card_flag: Int? = null
    var allow_month_contract_flag: Int? = null
    var auto_trash_flag: Int? = null
    var allow_disable_item_labeling_flag: Int? = null
    var allow_being_charge_pickup_flag: Int? = null
    var show_mobile_adv_flag: Int? = null
    var enable_trustpilot_flag: Int? = null
    var required_prepayment_flag: Int? = null
    var enable_affiliate_menu_flag: Int? = null
}
