/*
 * Defines integer page identifiers as public static final constants, so other code can compare or
 * switch on one number to pick a screen; the class holds no state and no methods. Apart from
 * PB_BACK, which is -1, every value is a positive six-digit number, and no two constants share a
 * value. The leading digits group related pages: 6000xx for app entry and exit, 70xxxx for status
 * bars, and 80xxxx, 82xxxx and 90xxxx for screens, with the next digits picking a block such as
 * 8011xx or 8023xx. Because the fields are compile-time constants, Java copies their values into
 * calling classes, so changing a number needs those callers rebuilt.
 */
package com.galrero.uimanager.uidefine;

/**
 * A new constant must take a value no other constant uses. Code that tells pages apart by value
 * would treat two equal ids as one page, and a switch that lists both as case labels fails to
 * compile.
 */
public class PbUIPageDef {
    //返回
    public static final int PB_BACK = -1;

    //exit .退出app
    public static final int PBPAGE_ID_EXIT_SDK = 600000;

    //引导页面
    public static final int PBPAGE_ID_FIRST_NAVIGATOR = 600001;
    //主页面
    public static final int PBPAGE_ID_SECOND_NAVIGATOR = 600002;

    /**
     * 加载页
     */
    public static final int PBPAGE_ID_LOADING = 800000;

    /**
     * 状态栏
     */
    public static final int PBPAGE_ID_HOMEPAGE_STATEBAR = 700001;
    /**
     * Each status bar id repeats the last five digits of a page id with a leading 7: 700001
     * matches HOMEPAGE 900001, and 705001 matches MINE 805001.
     */
    public static final int PBPAGE_ID_MINE_STATEBAR = 705001;

    /**
     * 首页
     */
    public static final int PBPAGE_ID_HOMEPAGE = 900001;

    /**
     * 专业版 我的
     */
    public static final int PBPAGE_ID_MINE = 805001;

    /**
     * H5加载承载页, 内部浏览器App
     */
    public static final int PBPAGE_ID_H5_NATIVE = 900004;
    /**
     * H5加载承载页, 外部浏览器App
     */
    public static final int PBPAGE_ID_H5 = 900005;

    /**
     * 上证 深证行情
     */
    public static final int MINI_HQ = 820110;

    //专业版 中的 行情 ******************************************************************************
    //自选
    public static final int PBPAGE_ID_SELFSTOCK = 803000;
    //多列看自选
    public static final int PBPAGE_ID_SELFSTOCK_MULTICOLUMN = 803002;
    //自选编辑
    public static final int PBPAGE_ID_SELFSTOCK_EDIT = 803001;


    /**
     * 股票个股详情竖屏
     */
    public static final int PBPAGE_ID_STOCK_DETAIL = 801001;
    /**
     * 股票个股详情，横屏
     */
    public static final int PBPAGE_ID_STOCK_LANDSCAPE_DETAIL = 801002;
    /**
     * 股票搜索
     */
    public static final int PBPAGE_ID_STOCK_SEARCH = 801003;
    /**
     * 801000 is the round head of the 8010xx block whose detail and search ids 801001 to 801003
     * appear just above. Each market section below likewise starts on a round hundred: 801100,
     * 801200, 801300 and so on.
     */
    public static final int PBPAGE_ID_HQ = 801000;

    /**
     * Head of the 8011xx stock block, whose members run from 801101 to 801113.
     */
    public static final int PBPAGE_ID_HQ_STOCK = 801100;
    /**
     * 沪深
     */
    public static final int PBPAGE_ID_HQ_STOCK_HS = 801101;
    /**
     * 港指
     */
    public static final int PBPAGE_ID_HQ_STOCK_GZ = 801102;
    /**
     * 板块
     */
    public static final int PBPAGE_ID_HQ_STOCK_BK = 801103;
    /**
     * 美股
     */
    public static final int PBPAGE_ID_HQ_STOCK_MG = 801104;
    /**
     * 港股
     */
    public static final int PBPAGE_ID_HQ_STOCK_HK = 801105;
    /**
     * 沪港通
     */
    public static final int PBPAGE_ID_HQ_STOCK_HGT = 801106;
    /**
     * 竖向行情二级页面
     */
    public static final int PBPAGE_ID_HQ_STOCK_HS_LIST = 801107;
    /**
     * 横向行情二级页面
     */
    public static final int PBPAGE_ID_HQ_STOCK_GZ_LIST = 801108;

    /**
     * 股票详情页面
     */
    public static final int PBPAGE_ID_STOCK_DETAIL_GUPIAO = 801109;

    /**
     * 股票详情页面，横屏
     */
    public static final int PBPAGE_ID_STOCK_LANDSCAPE_DETAIL_GUPIAO = 801110;

    /**
     * HY, DQ and ZT continue the 8011xx sequence after the detail pair 801109 and 801110, so the
     * next free id in this block is 801114.
     */
    public static final int PBPAGE_ID_HQ_STOCK_HY = 801111;

    public static final int PBPAGE_ID_HQ_STOCK_DQ = 801112;

    public static final int PBPAGE_ID_HQ_STOCK_ZT= 801113;

    /**
     * Head of the 8012xx option block, which runs from 801201 to 801204.
     */
    public static final int PBPAGE_ID_HQ_OPTION = 801200;

    /**
     * 上海期权
     */
    public static final int PBPAGE_ID_HQ_OPTION_SX = 801201;

    public static final int PBPAGE_ID_HQ_OPTION_RCHY = 801202;

    /**
     * Portrait and landscape detail ids come as consecutive pairs, portrait first: 801203 then
     * 801204 here, as with 801109 and 801110 for stocks.
     */
    public static final int PBPAGE_ID_STOCK_DETAIL_QIQUAN = 801203;

    public static final int PBPAGE_ID_STOCK_LANDSCAPE_DETAIL_QIQUAN = 801204;

    /**
     * Head of the 8013xx futures block. Ids 801301 to 801308 follow, 801309 is not assigned here,
     * and the futures option ids resume at 801310.
     */
    public static final int PBPAGE_ID_HQ_QH = 801300;

    public static final int PBPAGE_ID_HQ_QH_ZLHY = 801301;
    public static final int PBPAGE_ID_HQ_QH_ZJS = 801302;
    public static final int PBPAGE_ID_HQ_QH_SQS = 801303;
    public static final int PBPAGE_ID_HQ_QH_ZSS = 801304;
    public static final int PBPAGE_ID_HQ_QH_DSS = 801305;


    public static final int PBPAGE_ID_STOCK_DETAIL_QIHUO = 801306;

    public static final int PBPAGE_ID_STOCK_LANDSCAPE_DETAIL_QIHUO = 801307;

    public static final int PBPAGE_ID_HQ_QH_NYZX = 801308;

    // 期货期权列表
    public static final int PBPAGE_ID_HQ_QHQQ_TX = 801310;
    public static final int PBPAGE_ID_HQ_QHQQ_SX = 801311;
    public static final int PBPAGE_ID_HQ_QHQQ_RCHY = 801312;
    // 期货期权详情
    public static final int PBPAGE_ID_STOCK_DETAIL_QHQQ = 801313;
    public static final int PBPAGE_ID_STOCK_LANDSCAPE_DETAIL_QHQQ = 801314;


    /**
     * Head of the 8014xx block, with one list id and a portrait and landscape detail pair.
     */
    public static final int PBPAGE_ID_HQ_XH = 801400;

    public static final int PBPAGE_ID_HQ_XH_RCHY = 801401;

    public static final int PBPAGE_ID_STOCK_DETAIL_XIANHUO = 801402;

    public static final int PBPAGE_ID_STOCK_DETAIL_LANDSCAPE_DETAIL_XIANHUO = 801403;

    //贵金属
    public static final int PBPAGE_ID_HQ_GJS = 801500;
    //贵金属
    public static final int PBPAGE_ID_HQ_GJS_RCHY = 801501;
    //详情
    public static final int PBPAGE_ID_STOCK_DETAIL_GJS = 801502;

    /**
     * Landscape counterpart of 801502, one above it as in the other detail pairs.
     */
    public static final int PBPAGE_ID_STOCK_DETAIL_LANDSCAPE_DETAIL_GJS = 801503;

    //自选
    public static final int PBPAGE_ID_HQ_MINE = 801600;

    //外盘
    public static final int PBPAGE_ID_HQ_WAIPAN = 801700;
    //外盘 全部
    public static final int PBPAGE_ID_HQ_WP_ALL = 801701;

    //外盘 详情页
    public static final int PBPAGE_ID_STOCK_DETAIL_WAIPAN = 801702;
    //外盘 详情页横版
    public static final int PBPAGE_ID_STOCK_LANDSCAPE_DETAIL_WAIPAN = 801703;


    //专业版 中的 交易 ******************************************************************************

    //交易首页
    public static final int PBPAGE_ID_TRADE = 802000;
    //SSO登录界面
    public static final int PBPAGE_ID_TRADE_LOGIN = 802002;
    //原密码登陆界面
    public static final int PBPAGE_ID_TRADE_LOGIN_SUB = 802005;
    //修改密码界面
    public static final int PBPAGE_ID_TRADE_CHANGE_PWD = 802004;
    //自动登录页面
    public static final int PBPAGE_ID_TRADE_AUTOLOGIN = 802003;
    //回调页面，交易引导页别的页面传入的卖出或买入信息
    public static final int PBPAGE_ID_TRADE_QUICK_TRADE = 802400;
    //回调页面登录页面
    public static final int PBPAGE_ID_TRADE_QUICK_TRADE_LOGIN = 802401;
    //服务器类型页面
    public static final int PBPAGE_ID_TRADE_SERVER_TYPE = 802007;

    //交易登录页面——期权
    public static final int PBPAGE_ID_TRADE_OPTION = 802200;
    //交易下单页面——期权
    public static final int PBPAGE_ID_TRADE_OPTION_XD = 802201;
    /**
     * BDSD is 802208 but sits between 802201 and 802204, so the order of lines in this file does
     * not follow value order. Check the whole 8022xx block before choosing a new option trade id.
     */
    public static final int PBPAGE_ID_TRADE_OPTION_BDSD = 802208;
    //行权——期权
    public static final int PBPAGE_ID_TRADE_OPTION_XQ = 802204;
    //选择合约界面——期权
    public static final int PBPAGE_ID_TRADE_OPTION_SELECT = 802207;
    //自动行权——期权
    public static final int PBPAGE_ID_TRADE_OPTION_ZDXQ = 802209;
    //三V分析
    public static final int PBPAGE_ID_TRADE_OPTION_THREE_V_Fenxi = 802210;
    //三V五档
    public static final int PBPAGE_ID_TRADE_OPTION_THREE_V_WuDang = 802211;
    //银证转账
    public static final int PBPAGE_ID_TRADE_STOCK_YZZZ = 902107;


    //交易登录页面——证券
    public static final int PBPAGE_ID_TRADE_STOCK = 802100;
    //交易买入页面——证券
    public static final int PBPAGE_ID_TRADE_STOCK_BUY = 802101;
    //交易卖出页面——证券
    public static final int PBPAGE_ID_TRADE_STOCK_SELL = 802102;

    //新股申购——证券
    public static final int PBPAGE_ID_TRADE_STOCK_XGSG= 802150;

    //新股申购申购页面——证券
    public static final int PBPAGE_ID_TRADE_STOCK_XGSG_SGSG= 802151;
    //国债逆回购——证券
    public static final int PBPAGE_ID_TRADE_STOCK_GZNHG= 802152;


    //交易登录页面——基金/期货
    public static final int PBPAGE_ID_TRADE_CASH = 802700;
    /**
     * 802300 heads the 8023xx futures trade block, whose order page is 802301. The cash pair uses
     * 802700 and 802701 in the same way.
     */
    public static final int PBPAGE_ID_TRADE_FUTURE = 802300;
    //交易下单页面——基金
    public static final int PBPAGE_ID_TRADE_CASH_XD = 802701;
    //交易下单页面——期货
    public static final int PBPAGE_ID_TRADE_FUTURE_XD = 802301;
    //交易登录页面——贵金属
    public static final int PBPAGE_ID_TRADE_GOLD = 802600;
    //交易下单页面——贵金属
    public static final int PBPAGE_ID_TRADE_GOLD_XD = 802601;

    //债券开户
    public static final int PBPAGE_ID_ZQ_OPEN_ACC = 800015;

    /**
     * 802006 fills the gap in the 8020xx block between 802005 and 802007.
     */
    public static final int PBPAGE_ID_TRADE_SMS_REGIS = 802006;

    /**
     * 902000 repeats the last five digits of TRADE 802000 behind a leading 9.
     */
    public static final int PBPAGE_ID_TRADE_HOMEPAGE = 902000;
    public static final int PBPAGE_ID_TRADE_SETTINGS = 802001;
    /**
     * In the 902 block the hundreds digit matches the 802 login id of the same market: 7 for cash,
     * 3 for futures, 6 for gold, 2 for options and 1 for stocks. The last two digits of one suffix
     * differ between markets, for example WT ends in 02 for cash, futures and gold but in 03 for
     * options and stocks.
     */
    public static final int PBPAGE_ID_TRADE_CASH_WT = 902702;
    public static final int PBPAGE_ID_TRADE_FUTURE_WT = 902302;
    public static final int PBPAGE_ID_TRADE_GOLD_WT = 902602;
    public static final int PBPAGE_ID_TRADE_OPTION_WT = 902203;
    public static final int PBPAGE_ID_TRADE_STOCK_WT = 902103;
    public static final int PBPAGE_ID_TRADE_CASH_CJ = 902703;
    public static final int PBPAGE_ID_TRADE_FUTURE_CJ = 902303;
    public static final int PBPAGE_ID_TRADE_GOLD_CJ = 902603;
    public static final int PBPAGE_ID_TRADE_OPTION_CJ = 902202;
    public static final int PBPAGE_ID_TRADE_STOCK_CJ = 902106;
    public static final int PBPAGE_ID_TRADE_CASH_CC = 902704;
    public static final int PBPAGE_ID_TRADE_FUTURE_CC = 902305;
    /**
     * TJD 902304 sits among the CC lines but belongs to the 9023xx futures block with them.
     */
    public static final int PBPAGE_ID_TRADE_FUTURE_TJD = 902304;
    public static final int PBPAGE_ID_TRADE_GOLD_CC = 902604;
    public static final int PBPAGE_ID_TRADE_OPTION_CC = 902206;
    public static final int PBPAGE_ID_TRADE_STOCK_CC = 902104;

    /**
     * These continue the 9027xx cash block after CC 902704, up to 902707.
     */
    public static final int PBPAGE_ID_TRADE_CASH_MORE = 902705;
    public static final int PBPAGE_ID_TRADE_CASH_ZJXZ = 902706;
    public static final int PBPAGE_ID_TRADE_CASH_CRJ = 902707;


    public static final int PBPAGE_ID_TRADE_FUTURE_MORE = 902306;
    public static final int PBPAGE_ID_TRADE_GOLD_MORE = 902605;
    /**
     * Gold ids span 902602 to 902613. KCCX 902606 appears after JGSB 902610, so scan the whole
     * block for the highest value before adding one.
     */
    public static final int PBPAGE_ID_TRADE_GOLD_THSQ = 902607;
    public static final int PBPAGE_ID_TRADE_GOLD_THCX = 902608;
    public static final int PBPAGE_ID_TRADE_GOLD_LSCJ = 902609;
    public static final int PBPAGE_ID_TRADE_GOLD_JGSB = 902610;
    public static final int PBPAGE_ID_TRADE_GOLD_KCCX = 902606;
    public static final int PBPAGE_ID_TRADE_OPTION_MORE = 902205;

    /**
     * 902007 lies in the 9020xx range, not in the 9022xx option block. ZJLS 902211 and YYZZ 902210
     * share their last four digits with the three-V option trade ids 802211 and 802210 above.
     */
    public static final int PBPAGE_ID_TRADE_OPTION_3V = 902007;
    public static final int PBPAGE_ID_TRADE_OPTION_ZJLS = 902211;
    public static final int PBPAGE_ID_TRADE_OPTION_YYZZ = 902210;
    public static final int PBPAGE_ID_TRADE_STOCK_MORE = 902105;
    public static final int PBPAGE_ID_TRADE_GOLD_YGZZ = 902611;
    public static final int PBPAGE_ID_TRADE_GOLD_YYZZ = 902612;
    public static final int PBPAGE_ID_TRADE_GOLD_LSWT = 902613;

    public static final int PBPAGE_ID_TRADE_FUTURE_ZJXZ = 902307;
    public static final int PBPAGE_ID_TRADE_FUTURE_YQZZ = 902308;


    /**
     * The RZRQ pages use 8025xx, from 802500 to 802507, and the ids that follow use 9025xx, from
     * 902508 to 902513, so the two ranges do not overlap in their last two digits.
     */
    public static final int PBPAGE_ID_TRADE_STOCK_RZRQ = 802500;
    public static final int PBPAGE_ID_TRADE_STOCK_RZRQ_BUY = 802501;
    public static final int PBPAGE_ID_TRADE_STOCK_RZRQ_SELL = 802502;
    public static final int PBPAGE_ID_TRADE_STOCK_RZRQ_CC = 902510;
    public static final int PBPAGE_ID_TRADE_STOCK_RZRQ_WT = 902509;
    public static final int PBPAGE_ID_TRADE_STOCK_RZRQ_CJ = 902512;
    public static final int PBPAGE_ID_TRADE_STOCK_RZRQ_XJHK = 902508;
    public static final int PBPAGE_ID_TRADE_STOCK_RZRQ_DBPHZ = 902513;
    public static final int PBPAGE_ID_TRADE_STOCK_RZRQ_MORE = 902511;
    public static final int PBPAGE_ID_TRADE_STOCK_RZRQ_RZMR = 802503;
    public static final int PBPAGE_ID_TRADE_STOCK_RZRQ_MQHQ = 802504;
    public static final int PBPAGE_ID_TRADE_STOCK_RZRQ_RQMC = 802505;
    public static final int PBPAGE_ID_TRADE_STOCK_RZRQ_MQHK = 802506;
    public static final int PBPAGE_ID_TRADE_STOCK_RZRQ_XQHQ = 802507;

    /**
     * These extend the 8023xx futures trade block past the order page, taking 802309 to 802312 in
     * an order that differs from their line order.
     */
    public static final int PBPAGE_ID_TRADE_FUTOPTN_XQ= 802310;
    public static final int PBPAGE_ID_TRADE_QUICK_SEARCH= 802311;
    public static final int PBPAGE_ID_TRADE_FUTURE_JSDWEB= 802309;
    public static final int PBPAGE_ID_TRADE_FUTURE_JSDTXT= 802312;

    /**个人资料*/
    public static final int PBPAGE_ID_PERSONAL_INFO = 820000;
    /**
     * Ids in the 8200xx range step by ten: 820000, 820010, 820020 and 820030. MINI_HQ 820110 also
     * falls in this range.
     */
    public static final int PBPAGE_ID_RISK_CAP_TEST = 820010;
    public static final int PBPAGE_ID_RISK_CAP_NOTIFY = 820020;
    public static final int PBPAGE_ID_RISK_WARNING_SIGN = 820030;


    //APP 主页面 ******************************************************************************

    /**
     * 首页 新闻
     */
    public static final int PBPAGE_ID_NEWS_LIST = 904000;
    /**
     * News ids run consecutively from 904000 to 904003.
     */
    public static final int PBPAGE_ID_NEWS_CJRL = 904001;
    public static final int PBPAGE_ID_NEWS_DETAIL = 904002;
    public static final int PBPAGE_ID_NEWS_HOME = 904003;


    /**
     * 第三个tab (发现)
     */
    public static final int PBPAGE_ID_FAXIAN = 907000;
    /**  关于我们*/
    public static final int PBPAGE_ID_ABOUT = 805009;
    /**
     * 805010 follows ABOUT 805009 in the 8050xx block, which is shared with MINE 805001 and the
     * settings ids 805004 to 805008.
     */
    public static final int PBPAGE_ID_QUALEREX_VEDIO = 805010;

    /**
     * 第四个tab (理财)
     */
    public static final int PBPAGE_ID_LICAI = 906000;

    /**
     * 第五个tab (工具)
     */
    public static final int PBPAGE_ID_TOOL = 909000;

    /**
     * 第二个tab (我的)
     */
    //用户中心
    public static final int PBPAGE_ID_USER_CENTER = 905002;
    //云投资管理页面
    public static final int PBPAGE_ID_YTZ_MANAGEMENT = 808000;
    //消息中心
    public static final int PBPAGE_ID_MSG_CENTER = 905003;

    /**
     *  设置
     * */
    //系统设置
    public static final int PBPAGE_ID_SYS_SETTING = 805007;
    //我的地址
    public static final int PBPAGE_ID_SYS_ADDRESS = 805008;
    //交易设置
    public static final int PBPAGE_ID_JY_SETTING = 805006;
    //修改密码
    public static final int PBPAGE_ID_CHANGE_PWD = 905010;
    //第三方APP推荐
    public static final int PBPAGE_ID_ThirdAPP = 809000;
    /**
     * Numbered consecutively after the 809000 head, so a third entry would take 809003.
     */
    public static final int PBPAGE_ID_ThirdAPP_1 = 809001;
    public static final int PBPAGE_ID_ThirdAPP_2 = 809002;

    /**
     * 账号绑定
     */
    public static final int PBPAGE_ID_JY_ACCOUT_BIND = 805004;

    /**
     * 注册
     */
    public static final int PBPAGE_ID_REGISTER = 805005;

    /**
     * 用户登录
     */
    public static final int PBPAGE_ID_HOME_AUTH = 800001;

    /**
     * 资金验证
     */
    public static final int PBPAGE_ID_AUTH_RESTART = 800011;

    /**
     * 拨打电话 搜索/股票代码 状态H5 分享 系统浏览器 设置手势 验证手势  微店  开户
     */

    public static final int PBPAGE_ID_CALL_PHONE = 800007;
    /**
     * The ids under this heading mix 8000xx and 9000xx values. The 8000xx range also holds LOADING
     * 800000, HOME_AUTH 800001, AUTH_RESTART 800011 and ZQ_OPEN_ACC 800015, and 800014 is not
     * assigned here.
     */
    public static final int PBPAGE_ID_SEARCH_ALL = 800013;
    public static final int PBPAGE_ID_STATE_H5 = 900014;
    public static final int PBPAGE_ID_SHARE = 800012;
    /**
     * 900003 sits in the 9000xx range next to HOMEPAGE 900001 and the H5 ids 900004 and 900005.
     * STATE_H5 900014 is in the same range.
     */
    public static final int PBPAGE_ID_SYSTEM_BROWSER = 900003;
    public static final int PBPAGE_ID_SET_PESTURES_PWD = 800008;
    public static final int PBPAGE_ID_VER_PESTURES_PWD = 800009;
    public static final int PBPAGE_ID_WD = 800010;
    public static final int PBPAGE_ID_OPEN_ACC = 800006;
}
