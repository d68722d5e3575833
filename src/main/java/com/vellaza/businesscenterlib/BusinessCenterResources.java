package com.vellaza.businesscenterlib;

/**
 * Resource ids used by the business center screens, grouped by resource type.
 * Values come from the generated R class, so they are not compile-time constants.
 */
public final class BusinessCenterResources {

    /** View and menu item ids. */
    public static final class ViewIds {
        public static final int OneTimePaymet_Recyclerview = R.id.OneTimePaymet_Recyclerview;
        public static final int btnAdd = R.id.btnAdd;
        public static final int btnAllForms = R.id.btnAllForms;
        public static final int btnBuyNow = R.id.btnBuyNow;
        public static final int btnRequest = R.id.btnRequest;
        public static final int btnViewOrder = R.id.btnViewOrder;
        public static final int business_category_history = R.id.business_category_history;
        public static final int business_category_search = R.id.business_category_search;
        public static final int edtBillingAddress = R.id.edtBillingAddress;
        public static final int edtComments = R.id.edtComments;
        public static final int edtCount = R.id.edtCount;
        public static final int fblSizeContaner = R.id.fblSizeContaner;
        public static final int frame_container = R.id.frame_container;
        public static final int icResponseStatus = R.id.icResponseStatus;
        public static final int imgChevronLeft = R.id.imgChevronLeft;
        public static final int imgChevronRight = R.id.imgChevronRight;
        public static final int imgClose = R.id.imgClose;
        public static final int imgDefaultImage = R.id.imgDefaultImage;
        public static final int imgSuccessImage = R.id.imgSuccessImage;
        public static final int llAmount = R.id.llAmount;
        public static final int llCancelInput = R.id.llCancelInput;
        public static final int llCount = R.id.llCount;
        public static final int llDiscountPriceLayout = R.id.llDiscountPriceLayout;
        public static final int llErrorLayout = R.id.llErrorLayout;
        public static final int llImgAddContainer = R.id.llImgAddContainer;
        public static final int llImgMinusContainer = R.id.llImgMinusContainer;
        public static final int llImgSaveCount = R.id.llImgSaveCount;
        public static final int llInputCount = R.id.llInputCount;
        public static final int llLinearTabLayout = R.id.llLinearTabLayout;
        public static final int llPriceLayout = R.id.llPriceLayout;
        public static final int llSubmissionStatus = R.id.llSubmissionStatus;
        public static final int pagerCircleIndicator = R.id.pagerCircleIndicator;
        public static final int relative_layout_paymentlinks = R.id.relative_layout_paymentlinks;
        public static final int rlImageChevron = R.id.rlImageChevron;
        public static final int rlPamentLinkComment = R.id.rlPamentLinkComment;
        public static final int rvColors = R.id.rvColors;
        public static final int tabs = R.id.tabs;
        public static final int txtCount = R.id.txtCount;
        public static final int txtDiscountPercent = R.id.txtDiscountPercent;
        public static final int txtDiscountPrice = R.id.txtDiscountPrice;
        public static final int txtName = R.id.txtName;
        public static final int txtProductDetail = R.id.txtProductDetail;
        public static final int txtProductName = R.id.txtProductName;
        public static final int txtProductPrice = R.id.txtProductPrice;
        public static final int txtResponseMessage = R.id.txtResponseMessage;
        public static final int txtThankYouMessage = R.id.txtThankYouMessage;
        public static final int txtThankyou = R.id.txtThankyou;
        public static final int viewpagerImage = R.id.viewpagerImage;
    }

    /** Colours. */
    public static final class ColorIds {
        public static final int background_tertiary = R.color.background_tertiary;
        public static final int color_active_text = R.color.color_active_text;
        public static final int color_f1_grey = R.color.color_f1_grey;
        public static final int discount_green = R.color.discount_green;
        public static final int header_border_background = R.color.header_border_background;
        public static final int primary_color_danger = R.color.primary_color_danger;
        public static final int primary_color_one = R.color.primary_color_one;
        public static final int primary_color_three = R.color.primary_color_three;
        public static final int trasparent_black_color = R.color.trasparent_black_color;
        public static final int user_color_f9 = R.color.user_color_f9;
        public static final int user_color_primary_orange = R.color.user_color_primary_orange;
    }

    /** Strings. */
    public static final class StringIds {
        public static final int api_request_failed = R.string.api_request_failed;
        public static final int back = R.string.back;
        public static final int business_center_order_history = R.string.business_center_order_history;
        public static final int business_center_payment_s = R.string.business_center_payment_s;
        public static final int business_center_request_s = R.string.business_center_request_s;
        public static final int maximum_amount_reached = R.string.maximum_amount_reached;
        public static final int no_internet = R.string.no_internet;
        public static final int nothing_to_show = R.string.nothing_to_show;
        public static final int nts_header_payment_links = R.string.nts_header_payment_links;
        public static final int oops_something_went_wrong = R.string.oops_something_went_wrong;
        public static final int payment_links = R.string.payment_links;
        public static final int payment_request_saved_offline = R.string.payment_request_saved_offline;
        public static final int payment_request_sent_successfully = R.string.payment_request_sent_successfully;
    }

    /** Drawables. */
    public static final class DrawableIds {
        public static final int ic_empty_state = R.drawable.ic_empty_state;
        public static final int ic_saved_offline = R.drawable.ic_saved_offline;
        public static final int ic_thank_you = R.drawable.ic_thank_you;
        public static final int ic_went_wrong = R.drawable.ic_went_wrong;
    }

    /** Layouts. */
    public static final class LayoutIds {
        public static final int activity_category_order_history = R.layout.activity_category_order_history;
        public static final int activity_payment_link_comment = R.layout.activity_payment_link_comment;
        public static final int activity_payment_links = R.layout.activity_payment_links;
        public static final int fragment_popup_products = R.layout.fragment_popup_products;
    }

    /** Menus. */
    public static final class MenuIds {
        public static final int menu_business_center = R.menu.menu_business_center;
    }

    /** Dimensions. */
    public static final class DimenIds {
        public static final int app_text_size_small = R.dimen.app_text_size_small;
    }
}
