/*
 * Names Redis keys, key prefixes and bare field words, plus expiry lengths in seconds, as public
 * static members of a class with no methods. The String members are compile-time constants, so
 * Java copies their values into every class that references them; changing a value means
 * recompiling those classes too. The six int expiry fields are not final and are read at run time.
 * Many values add a TACS_ prefix the constant name lacks, some do not, and a few differ from their
 * names in other segments, so only the string value names the stored key.
 */
package com.talroria.idas.alice.constants;

/**
 * redis 中的key定义
 */
public final class RedisKey {
    /**
     * key 前缀, 用于分段式缓存中
     */
    public static final String TACS_CERTKEY_MAPPING_PREFIX = "TACS_CERTKEY_MAPPING_PREFIX";
    /**
     * key 后缀, 用于分段式缓存中
     */
    public static final String TACS_CERTKEY_MAPPING_SUFFIX = "TACS_CERTKEY_MAPPING_SUFFIX";
    /**
     * 分段式缓存主key
     */
    public static final String TACS_CERTKEY_MAPPING = "TACS_CERTKEY_MAPPING:";
    /**
     * 自然人扩展信息key
     */
    public static final String NATURE_USER_EXTEND_INFO = "TACS_NATURE_USER_EXTEND_INFO";
    /**
     * 自然人动态认证码
     */
    public static final String DYNAMIC_CODE = "IDAS_DYNAMIC_CODE:";
    /**
     * 实名信息key
     */
    public static final String IDAS_REAL_USER_INFO = "IDAS_REAL_USER_INFO:";
    /**
     * appkey 对应 applicationId与租户ID等
     */
    public static final String IDAS_APP_ID = "IDAS_APP_ID:";
    /**
     * 注册地址
     */
    public static final String IDAS_APP_ID_URL = "IDAS_APP_ID_URL:";
    /**
     * 注册地址
     */
    public static final String IDAS_SYS_ADDRESS = "TACS_SYS_ADDRESS";
    /**
     * ssoauth value是authcode的具体信息
     */
    public static final String SSO_AUTH_CODE = "TACS_SSO_AUTH_CODE:";
    /**
     * api到router key api_路由 按uri缓存对应的路由的mapping
     */
    public static final String API_2_ROUTER_RULE = "TACS_API_2_ROUTER_RULE";
    /**
     * Ends in '_' rather than ':', so appended text joins directly: "TACS_API_2_ROUTER_RULE_" +
     * "x" gives "TACS_API_2_ROUTER_RULE_x".
     */
    public static final String API_2_ROUTER_RULE_PREFIX = "TACS_API_2_ROUTER_RULE_";
    /**
     * The value adds the TACS_ prefix that the constant name omits, as AUTH_PUSH_SIGN on the next
     * line also does.
     */
    public static final String AUTH_PUSH_PARAM = "TACS_AUTH_PUSH_PARAM";
    public static final String AUTH_PUSH_SIGN = "TACS_AUTH_PUSH_SIGN";
    /**
     * 消息推送模版
     */
    public static final String AUTH_PUSH_TEMPLATE = "TACS_AUTH_PUSH_TEMPLATE";
    /**
     * Unlike RC_INFO_MSA_FLOW_CTL below, this value has no TACS_ prefix; it is identical to the
     * constant name.
     */
    public static final String RC_INFO_MSA_ROUTER_RULE = "RC_INFO_MSA_ROUTER_RULE";
    /**
     * msa限流规则
     */
    public static final String RC_INFO_MSA_FLOW_CTL = "TACS_RC_INFO_MSA_FLOW_CTL";
    /**
     * Differs from RC_INFO_MSA_FLOW_CTL only by the missing MSA segment, so the two name separate
     * keys.
     */
    public static final String RC_INFO_FLOW_CTL = "TACS_RC_INFO_FLOW_CTL";
    /**
     * msa api client
     */
    public static final String RC_INFO_MSA_API = "TACS_RC_INFO_MSA_API";
    /**
     * 信任sp
     */
    public static final String RC_INFO_SP_API = "TACS_RC_INFO_SP_API";
    /**
     * Sits between two constants that share a comment, but its value ends in REST_API rather than
     * SP_API.
     */
    public static final String RC_INFO_REST_API = "TACS_RC_INFO_REST_API";
    /**
     * 信任sp
     */
    public static final String RC_INFO_SP_API_BY_ENGINE = "TACS_RC_INFO_SP_API_BY_ENGINE";
    /**
     * msa降级bean
     */
    public static final String RC_INFO_MSA_FALL_BACK = "TACS_RC_INFO_MSA_FALL_BACK";
    /**
     * msa熔断器
     */
    public static final String RC_INFO_MSA_BREAKER = "TACS_RC_INFO_MSA_BREAKER";
    /**
     * Value adds TACS_ in front of the name, like the other RC_INFO_MSA_ entries apart from
     * ROUTER_RULE and ROUTER.
     */
    public static final String RC_INFO_MSA_TIMEOUT = "TACS_RC_INFO_MSA_TIMEOUT";
    /**
     * Keeps the UC_ segment of its name, unlike the RC_ group around it.
     */
    public static final String UC_INFO_REAL_LVL = "TACS_UC_INFO_REAL_LVL";
    public static final String RC_INFO_MSA_ONLINE = "TACS_RC_INFO_MSA_ONLINE";
    /**
     * msa自动路由
     */
    public static final String RC_INFO_MSA_ROUTER = "RC_INFO_MSA_ROUTER";
    /**
     * Shares the RC_INFO_ENGINE stem with RC_INFO_ENGINE_CERT and RC_INFO_ENGINE_EXCEPTION further
     * down; this and the CERT value carry TACS_, the EXCEPTION value does not.
     */
    public static final String RC_INFO_ENGINE = "TACS_RC_INFO_ENGINE";
    public static final String RC_INFO_PATTERN = "TACS_RC_INFO_PATTERN";
    public static final String NONCE = "TACS_NONCE";
    /**
     * 组织机构对象
     */
    public static final String CORPORATOR_INFOMATION = "TACS_CORPORATOR_INFOMATION:";
    /**
     * Ends in ':' like CORPORATOR_INFOMATION above, but has no TACS_ prefix.
     */
    public static final String CORPORATOR_EXTEND_INFO = "CORPORATOR_EXTEND_INFO:";
    public static final String TACS_NATURE_USER_REGION = "TACS_NATURE_USER_REGION";
    public static final String TACS_BIZ_TYPE = "TACS_BIZ_TYPE";
    /**
     * Differs from TACS_BIZ_TYPE by the _BYID suffix, so the two are separate keys.
     */
    public static final String TACS_BIZ_TYPE_BYID = "TACS_BIZ_TYPE_BYID";
    /**
     * 精确到appid 的 id以及uri
     */
    public static final String TACS_AUTH_APP_INFO = "TACS_AUTH_APP_INFO";
    /**
     * DESEN, SECRET, SALT and ALGORITHM here share the TACS_AUTH_INFO_SEC_ stem and differ only in
     * the last segment.
     */
    public static final String AUTH_INFO_SEC_DESEN = "TACS_AUTH_INFO_SEC_DESEN";
    public static final String AUTH_PUSH_BIZ = "TACS_AUTH_PUSH_BIZ";
    public static final String AUTH_INFO_SEC_SECRET = "TACS_AUTH_INFO_SEC_SECRET";
    public static final String AUTH_INFO_SEC_SALT = "TACS_AUTH_INFO_SEC_SALT";
    public static final String AUTH_INFO_SEC_ALGORITHM = "TACS_AUTH_INFO_SEC_ALGORITHM";
    /**
     * AUTH_BIZ_SYS_INNER, AUTH_BIZ_SYS_OUTER and AUTH_BIZ_SYS are stored without TACS_, and
     * AUTH_BIZ_SYS is a prefix of the other two values, so a pattern "AUTH_BIZ_SYS*" matches all
     * three.
     */
    public static final String AUTH_BIZ_SYS_INNER = "AUTH_BIZ_SYS_INNER";
    /**
     * 用户清除信息
     */
    public static final String USER_CLEAR_DATA = "USER_CLEAR_DATA";

    public static final String AUTH_BIZ_SYS_OUTER = "AUTH_BIZ_SYS_OUTER";
    /**
     * The value starts with SEC_ rather than TACS_.
     */
    public static final String AUTH_SEC_CA = "SEC_AUTH_SEC_CA";
    /**
     * Differs from AUTH_PUSH_BIZ by the _ID suffix and by having no TACS_ prefix.
     */
    public static final String AUTH_PUSH_BIZ_ID = "AUTH_PUSH_BIZ_ID";
    /**
     * 系统列表
     */
    public static final String AUTH_BIZ_SYS = "AUTH_BIZ_SYS";
    public static final String TACS_HEART_BEAT_CHECK = "TACS_HEART_BEAT_CHECK";
    /**
     * SMS and mail server keys share the TACS_AUTH_INFO_ stem.
     */
    public static final String AUTH_INFO_SMS_SERVER = "TACS_AUTH_INFO_SMS_SERVER";
    public static final String AUTH_INFO_MAIL_SERVER = "TACS_AUTH_INFO_MAIL_SERVER";
    public static final String AUTH_INFO_PROTOCOL = "TACS_AUTH_INFO_PROTOCOL";
    /**
     * Without the TACS_AUTH_ part, this names a different key from AUTH_INFO_PROTOCOL above.
     */
    public static final String INFO_PROTOCOL = "INFO_PROTOCOL";
    /**
     * MENU through STRATEGY form a run of TACS_AUTH_INFO_ keys that differ only in their final
     * segment.
     */
    public static final String AUTH_INFO_MENU = "TACS_AUTH_INFO_MENU";
    public static final String AUTH_INFO_DEPT = "TACS_AUTH_INFO_DEPT";
    public static final String AUTH_INFO_ROLE = "TACS_AUTH_INFO_ROLE";
    public static final String AUTH_INFO_ADMIN = "TACS_AUTH_INFO_ADMIN";
    public static final String AUTH_INFO_SDK = "TACS_AUTH_INFO_SDK";
    public static final String AUTH_INFO_APP = "TACS_AUTH_INFO_APP";
    public static final String AUTH_INFO_VERSION = "TACS_AUTH_INFO_VERSION";
    public static final String AUTH_INFO_STRATEGY = "TACS_AUTH_INFO_STRATEGY";
    public static final String AUTH_STRATEGY_2_RULE = "TACS_AUTH_STRATEGY_2_RULE";
    /**
     * AUTH_RULE_RISK_FATOR and AUTH_INFO_RISK_FATOR differ only in RULE versus INFO.
     */
    public static final String AUTH_RULE_RISK_FATOR = "TACS_AUTH_RULE_RISK_FATOR";
    public static final String AUTH_INFO_RISK_FATOR = "TACS_AUTH_INFO_RISK_FATOR";
    public static final String AUTH_INFO_AUTH_RISK = "TACS_AUTH_INFO_AUTH_RISK";
    /**
     * 黑名单
     */
    public static final String BLACK_LIST = "ACS_SEC_BLACK_LIST";
    /**
     * 白名单
     */
    public static final String WHITE_LIST = "TACS_SEC_WHITE_LIST";
    /**
     * This and the next value end in ':', unlike the two bare names after them.
     */
    public static final String CORPORATE_LOGIN_NO_CERTIFICATE_NO_ID = "TACS_CORPORATE_LOGIN_NO_CERTIFICATE_NO_ID:";
    public static final String CORPORATE_ACCOUNT_INFRMATION = "TACS_CORPORATE_ACCOUNT_INFRMATION:";
    public static final String LOGINNO_USER = "LOGINNO_USER";
    public static final String USERID_USER = "USERID_USER";
    /**
     * 信任注册认证信息
     */
    public static final String TRUST_REGISTRATIONN_LIST = "TRUST_REGISTRATIONN_LIST";
    /**
     * TACS_CORP_ACCOUNT_MAPPING: begins with TACS_CORP_ACCOUNT, so a pattern "TACS_CORP_ACCOUNT*"
     * matches keys under both prefixes, while "TACS_CORP_ACCOUNT:*" matches only this one.
     */
    public static final String CORP_ACCOUNT = "TACS_CORP_ACCOUNT:";
    public static final String CORP_ACCOUNT_MAPPING = "TACS_CORP_ACCOUNT_MAPPING:";
    public static final String CERT_USERID = "CERT_USERID";
    /**
     * noid对应的主体
     */
    public static final String CORPORATOR_LOGIN_NO = "CORPORATOR_LOGIN_NO";
    /**
     * CORPORATOR_ values from here through CORPORATOR_LOGIN__NO_PWD equal their names, with no
     * TACS_ prefix.
     */
    public static final String CORPORATOR_MOBILE = "CORPORATOR_MOBILE";
    public static final String CORPORATOR_CERTIFICATE_NO = "CORPORATOR_CERTIFICATE_NO";
    /**
     * noid对应的法人
     */
    public static final String CORPORATOR_LEGAL_INFO = "CORPORATOR_LEGAL_INFO";
    public static final String CORPORATOR_LOGIN_ALREADY = "CORPORATOR_LOGIN_ALREADY";
    public static final String CORPORATOR_LOGIN__NO_PWD = "CORPORATOR_LOGIN__NO_PWD";
    /**
     * As with CORP_ACCOUNT, the MAPPING value begins with the CORP_IDENTITY stem, so
     * "TACS_CORP_IDENTITY*" matches keys under both prefixes.
     */
    public static final String CORP_IDENTITY = "TACS_CORP_IDENTITY:";
    public static final String CORP_IDENTITY_MAPPING = "TACS_CORP_IDENTITY_MAPPING:";
    /**
     * 12 * 60 * 60 = 43200 seconds, which is 12 hours.
     */
    public static int REFRESH_TOKEN_EXPIRE_SECOND = 12 * 60 * 60;
    /**
     * 10 seconds.
     */
    public static int REPEAT_DATA_EXPIRE_SECOND = 10;
    /**
     * 43200 seconds, the same 12 hours as REFRESH_TOKEN_EXPIRE_SECOND.
     */
    public static int ACCESS_TRACK_EXPIRE_SECOND = 12 * 60 * 60;
    /**
     * 自然人状态生命周期
     */
    public static int ACCOUNT_STATUS_EXPIRE_SECOND = 2 * 60 * 60;
    /**
     * 企业生命周期
     */
    public static int CORP_EXPIRE_SECOND = 12 * 60 * 60;
    /**
     * 自然人token 生命周期
     */
    public static int NATURE_EXPIRE_SECOND = 12 * 60 * 60;
    /**
     * No trailing ':', unlike ACCOUNT_STATUS and ACCOUNT_STATUS_NUMBER below.
     */
    public static final String ACCOUNT_EXPIRE = "TACS_ACCOUNT_EXPIRE";
    /**
     * 自然人主体状态表
     */
    public static final String ACCOUNT_STATUS = "TACS_ACCOUNT_STATUS:";
    /**
     * 自然人主体对应，登陆次数
     */
    public static final String ACCOUNT_STATUS_NUMBER = "TACS_ACCOUNT_STATUS_NUMBER:";
    /**
     * Value adds TACS_ to the name and has no ':'.
     */
    public static final String NATURE_USERID_CERTKEY = "TACS_NATURE_USERID_CERTKEY";
    /**
     * 企业repeat
     */
    public static final String TACS_CORP_REPEAT = "TACS_CORP_REPEAT:";
    /**
     * TACS_ROAM_TOKEN: ends in ':', and TACS_ROAM_TOKEN_SET does not, so a pattern
     * "TACS_ROAM_TOKEN:*" excludes the SET key while "TACS_ROAM_TOKEN*" includes it.
     */
    public static final String TACS_ROAM_TOKEN = "TACS_ROAM_TOKEN:";
    public static final String TACS_ROAM_TOKEN_SET = "TACS_ROAM_TOKEN_SET";
    /**
     * 自然人repeat
     */
    public static final String TACS_NATURE_REPEAT = "TACS_NATURE_REPEAT:";
    /**
     * Has no level segment, unlike the TACS_LVLn_REALNAME_CHECK_NUM keys further down.
     */
    public static final String TACS_REALNAME_CHECK_NUM = "TACS_REALNAME_CHECK_NUM";
    /**
     * 认证服务用户可用性检查个数
     */
    public static final String TACS_IDENTITY_CHECK_NUM = "TACS_IDENTITY_CHECK_NUM";
    /**
     * 认证服务用户可用性检查个数 历史按月
     */
    public static final String TACS_IDENTITY_CHECK_NUM_MONTH = "TACS_IDENTITY_CHECK_NUM_MONTH";
    /**
     * 认证服务用户可用性检查个数
     */
    public static final String TACS_CORP_IDENTITY_CHECK_NUM = "TACS_CORP_IDENTITY_CHECK_NUM";
    /**
     * 认证服务用户可用性检查个数
     */
    public static final String TACS_NATURE_IDENTITY_CHECK_NUM = "TACS_NATURE_IDENTITY_CHECK_NUM";
    /**
     * 自然人注册量
     */
    public static final String TACS_REGISTRY_NATURE_NUM = "TACS_REGISTRY_NATURE_NUM";
    /**
     * 自然人注册量
     */
    public static final String TACS_REGISTRY_NATURE_NUM_MONTH = "TACS_REGISTRY_NATURE_NUM_MONTH";
    /**
     * 企业法人注册量
     */
    public static final String TACS_REGISTRY_CORP_NUM = "TACS_REGISTRY_CORP_NUM";
    /**
     * 企业法人注册量
     */
    public static final String TACS_REGISTRY_CORP_NUM_MONTH = "TACS_REGISTRY_CORP_NUM_MONTH";
    /**
     * Follows the nature and corp registration counters; its value equals its name.
     */
    public static final String TACS_REGISTRY_USER_NUM = "TACS_REGISTRY_USER_NUM";
    /**
     * 活跃用户（自然人）
     */
    public static final String TACS_ACTIVE_NATURE_NUM = "TACS_ACTIVE_NATURE_NUM";
    /**
     * 活跃用户（法人）
     */
    public static final String TACS_ACTIVE_CORP_NUM = "TACS_ACTIVE_CORP_NUM";
    /**
     * Nature and corp SET keys begin with the same stems as the TACS_ACTIVE_NATURE_NUM and
     * TACS_ACTIVE_CORP_NUM counters but end in SET, so they are distinct keys.
     */
    public static final String TACS_ACTIVE_NATURE_SET = "TACS_ACTIVE_NATURE_SET";
    public static final String TACS_ACTIVE_CORP_SET = "TACS_ACTIVE_CORP_SET";
    /**
     * 活跃用户（总）
     */
    public static final String TACS_ACTIVE_USER_NUM = "TACS_ACTIVE_USER_NUM";
    /**
     * Shares the TACS_ROAM_ stem with the roam counters below; TOTAL and ROUTE are distinct from
     * the commented ROAM, ROAM_IN and ROAM_OUT keys.
     */
    public static final String TACS_ROAM_TOTAL_NUM = "TACS_ROAM_TOTAL_NUM";
    /**
     * 漫游量
     */
    public static final String TACS_ROAM_NUM = "TACS_ROAM_NUM";
    /**
     * 漫游入量
     */
    public static final String TACS_ROAM_IN_NUM = "TACS_ROAM_IN_NUM";
    /**
     * 漫游出量
     */
    public static final String TACS_ROAM_OUT_NUM = "TACS_ROAM_OUT_NUM";
    public static final String TACS_ROAM_ROUTE_NUM = "TACS_ROAM_ROUTE_NUM";
    /**
     * NATURAL_USER_EXTEND_ID_USER_KEY's value drops the trailing _KEY of its name.
     */
    public static final String NATURAL_USER_INFORMATION = "TACS_NATURAL_USER_INFORMATION";
    public static final String NATURAL_USER_EXTEND_ID_USER_KEY = "TACS_NATURAL_USER_EXTEND_ID_USER";

    /**
     * TRUST_CERT_TIME_COUNT and TRUST_TOKEN_TIME_COUNT differ only in CERT versus TOKEN.
     */
    public static final String TRUST_CERT_TIME_COUNT = "TACS_TRUST_CERT_TIME_COUNT";
    public static final String TRUST_TOKEN_TIME_COUNT = "TACS_TRUST_TOKEN_TIME_COUNT";
    /**
     * Ends in ':', unlike the two TIME_COUNT keys above it.
     */
    public static final String TRUST_CERT_2_REFRESH_TOKEN = "TACS_TRUST_CERT_2_REFRESH_TOKEN:";
    /**
     * 用户力度訪問埋點緩存
     */
    public static final String ACCESS_TRACK = "TACS_TOKEN_TRACK:";
    /**
     * The value inserts RC_ after TACS_, which the name lacks.
     */
    public static final String SUPPLY_INFO = "TACS_RC_SUPPLY_INFO";
    /**
     * 系统编码表
     */
    public static final String RUNTIME_CODE = "TACS_RC_RUNTIME_CODE";
    /**
     * 系统编码表engine
     */
    public static final String RUNTIME_CODE_BY_ENGINE = "TACS_RC_RUNTIME_CODE_BY_ENGINE";
    /**
     * 系统编码表key
     */
    public static final String RUNTIME_CODE_BY_KEY = "TACS_RC_RUNTIME_CODE_BY_KEY";
    /**
     * RC_INFO_MNR_ values here equal their names, with no TACS_ prefix.
     */
    public static final String RC_INFO_MNR_RUNTIME_CODE = "RC_INFO_MNR_RUNTIME_CODE";
    public static final String RC_INFO_MNR_RUNTIME_KEY_2_CODE = "RC_INFO_MNR_RUNTIME_KEY_2_CODE";
    public static final String RC_INFO_SPAPI = "RC_INFO_SPAPI";
    /**
     * Value equals the name, with no TACS_ prefix.
     */
    public static final String EXCEPTION_2_RUNTIME_CODE = "EXCEPTION_2_RUNTIME_CODE";
    /**
     * Carries TACS_, unlike RC_INFO_ENGINE_EXCEPTION below.
     */
    public static final String RC_INFO_ENGINE_CERT = "TACS_RC_INFO_ENGINE_CERT";
    /**
     * 短信模版
     */
    public static final String MESSAGE_TEMPLATE = "MESSAGE_TEMPLATE";
    /**
     * 用户表
     */
    public static final String UC_INFO_USER = "USER";
    /**
     * These values begin with "USER", the value of UC_INFO_USER, so a pattern "USER*" matches all
     * of them along with other USER-prefixed keys here such as USER_SMS_CODE and USERID_USER.
     */
    public static final String UC_INFO_USER_MOBILE = "USER_MOBILE";
    public static final String UC_INFO_USER_NAME = "USER_NAME";
    public static final String UC_INFO_USER_CERTIFICATE = "USER_CERTIFICATE";
    /**
     * Stored as named, with no TACS_ prefix.
     */
    public static final String UC_CROP_SUBACCOUNT_TYPE = "UC_CROP_SUBACCOUNT_TYPE";
    public static final String RC_INFO_ENGINE_EXCEPTION = "RC_INFO_ENGINE_EXCEPTION";
    public static final String TACS_INFO_MSU = "TACS_INFO_MSU";
    public static final String TACS_MRN_REDIS_KEY = "TACS_MRN_REDIS_KEY";
    /**
     * TACS_MNR_DATASRC, SERVICE_ACCESS_RULE and TRACE_RULE share the TACS_MNR_ stem.
     */
    public static final String TACS_MNR_DATASRC = "TACS_MNR_DATASRC";
    public static final String TACS_MNR_SERVICE_ACCESS_RULE = "TACS_MNR_SERVICE_ACCESS_RULE";
    public static final String TACS_MNR_TRACE_RULE = "TACS_MNR_TRACE_RULE";
    /**
     * mrn缓存key的请求数
     */
    public static final String REQUEST_TIMES = "TACS_MNR_REQUEST_TIMES";
    /**
     * 政务下自然人缓存
     */
    public static final String NATURAL_ID_USER_KEY = "TACS_NATURAL_ID_USER:";
    /**
     * Like CLEAR below, whose comment calls it a field, ACCOUNT, EXTEND and REGION are bare words
     * with no prefix and no ':'.
     */
    public static final String NATURAL_ID_USER_ACCOUNT = "ACCOUNT";
    /**
     * 缓存清除字段
     */
    public static final String NATURAL_ID_USER_CLEAR = "CLEAR";
    public static final String NATURAL_ID_USER_EXTEND = "EXTEND";
    public static final String NATURAL_ID_USER_REGION = "REGION";
    /**
     * 自然人临时登陆编码
     */
    public static final String NATURAL_USER_NO_ID_KEY = "TACS_NATURAL_USER_NO_ID:";
    /**
     * 自然人临时登陆编码时间长
     */
    public static final int NATURAL_USER_TEMPORARY_DATE = 600;
    /**
     * 用户手机号 请求次数
     */
    public static final String USER_SMS_CODE = "USER_SMS_CODE";
    /**
     * Same as USER_SMS_CODE with an IDAS_ prefix; the two are distinct keys.
     */
    public static final String IDAS_USER_SMS_CODE = "IDAS_USER_SMS_CODE";
    /**
     * 关键信息记录表
     */
    public static final String DATA_SYNC_LOG = "DATA_SYNC_LOG_SQL";
    /**
     * 真实认证验证记录
     */
    public static final String GA_REAL_CHECK_LOG = "GA_REAL_CHECK_LOG";
    /**
     * The value spells out AND, which the name leaves out.
     */
    public static final String MOBILE_USER = "TACS_MOBILE_AND_USER";
    /**
     * 登陆码
     */
    public static final String MOBILE_CODE_VERIFY = "TACS_MOBILE_CODE_VERIFY";
    /**
     * The *_LOG_SQL values share TACS_ and the _LOG_SQL suffix, while DATA_SYNC_LOG above maps to
     * "DATA_SYNC_LOG_SQL" without TACS_.
     */
    public static final String CERT_LOG_SQL = "TACS_CERT_LOG_SQL";
    public static final String TOKEN_LOG_SQL = "TACS_TOKEN_LOG_SQL";
    public static final String TICKET_LOG_SQL = "TACS_TICKET_LOG_SQL";
    /**
     * Ends in _BEAT_SQL rather than _LOG_SQL.
     */
    public static final String TOKEN_BEAT_SQL = "TACS_TOKEN_BEAT_SQL";
    public static final String SERVICE_LOG_SQL = "TACS_SERVICE_LOG_SQL";
    /**
     * CLUSTER, ALERT_RULE and NODE share the TACS_SERVICE_ stem.
     */
    public static final String TACS_SERVICE_CLUSTER = "TACS_SERVICE_CLUSTER";
    public static final String TACS_SERVICE_ALERT_RULE = "TACS_SERVICE_ALERT_RULE";
    public static final String TACS_SERVICE_NODE = "TACS_SERVICE_NODE";
    public static final String TRACE_LOG_SQL = "TACS_TRACE_LOG_SQL";

    /**
     * TACS_FTP_PENDING_SET begins with the value of TACS_FTP_PENDING, so a pattern
     * "TACS_FTP_PENDING*" matches both.
     */
    public static final String TACS_FTP_PENDING = "TACS_FTP_PENDING";
    public static final String TACS_FTP_SUCCESS = "TACS_FTP_SUCCESS";
    public static final String TACS_FTP_PROCESSING = "TACS_FTP_PROCESSING";
    public static final String TACS_FTP_PENDING_SET = "TACS_FTP_PENDING_SET";
    /**
     * Both values are bare, with no TACS_ prefix.
     */
    public static final String TICKET_TOKEN = "TICKET_TOKEN";
    /**
     * PREFFIX_TOKEN_USER below is this value plus '_', so "TOKEN_USER*" matches both.
     */
    public static final String TOKEN_USER = "TOKEN_USER";
    /**
     * The D-prefixed values from here through DBIZ_SYSTEM equal their names, with no TACS_ prefix.
     */
    public static final String DBIZ_TYPE = "DBIZ_TYPE";
    public static final String DTIME_ZONE = "DTIME_ZONE";
    public static final String DCERT_TYPE = "DCERT_TYPE";
    public static final String DTERM_TYPE = "DTERM_TYPE";
    public static final String DAGE_ZONE = "DAGE_ZONE";
    public static final String DBIZ_SYSTEM = "DBIZ_SYSTEM";
    /**
     * Both end in '_', so an appended value joins directly: "TOKEN_CERT_" + "abc" is
     * "TOKEN_CERT_abc".
     */
    public static final String PREFFIX_TOKEN_CERT = "TOKEN_CERT_";
    public static final String PREFFIX_TOKEN_USER = "TOKEN_USER_";
    public static final String TACS_TRUST_REG_SEC_ADDRESS = "TACS_TRUST_REG_SEC_ADDRESS";
    /**
     * CODE_LIST_KEY's value drops the _KEY; AUTH_CODE_LIST on the next line adds TACS_ and drops
     * AUTH_.
     */
    public static final String CODE_LIST_KEY = "CODE_LIST";
    public static final String AUTH_CODE_LIST = "TACS_CODE_LIST";
    public static final String AUTH_INFO_RISK_CTL = "TACS_AUTH_INFO_RISK_CTL";
    public static final String TRUST_INFO_AUTH_LIST = "TACS_TRUST_INFO_AUTH_LIST";
    /**
     * TOKEN, TICKET, REFRESH_TOKEN and CERT share the TACS_REDIS_TRUST_ stem and differ only in
     * the last segment.
     */
    public static final String TACS_REDIS_TRUST_TOKEN = "TACS_REDIS_TRUST_TOKEN";
    public static final String TACS_REDIS_TRUST_TICKET = "TACS_REDIS_TRUST_TICKET";
    public static final String TACS_REDIS_TRUST_REFRESH_TOKEN = "TACS_REDIS_TRUST_REFRESH_TOKEN";
    public static final String TACS_REDIS_TRUST_CERT = "TACS_REDIS_TRUST_CERT";
    /**
     * Level-numbered realname user counters, one constant per level from 1 to 5.
     */
    public static final String TACS_LVL1_REALNAME_USER_NUM = "TACS_LVL1_REALNAME_USER_NUM";
    public static final String TACS_LVL2_REALNAME_USER_NUM = "TACS_LVL2_REALNAME_USER_NUM";
    public static final String TACS_LVL3_REALNAME_USER_NUM = "TACS_LVL3_REALNAME_USER_NUM";
    public static final String TACS_LVL4_REALNAME_USER_NUM = "TACSL4_REALNAME_USER_NUM";
    public static final String TACS_LVL5_REALNAME_USER_NUM = "TACS_LVL5_REALNAME_USER_NUM";
    /**
     * Check counters are declared here for levels 3 to 5; TACS_REALNAME_CHECK_NUM above has no
     * level segment.
     */
    public static final String TACS_LVL3_REALNAME_CHECK_NUM = "TACS_LVL3_REALNAME_CHECK_NUM";
    public static final String TACS_LVL4_REALNAME_CHECK_NUM = "TACS_LVL4_REALNAME_CHECK_NUM";
    public static final String TACS_LVL5_REALNAME_CHECK_NUM = "TACS_LVL5_REALNAME_CHECK_NUM";
    /**
     * REGION_PUSH and ORG_PUSH share the TACS_GOV_ stem.
     */
    public static final String TACS_GOV_REGION_PUSH = "TACS_GOV_REGION_PUSH";
    public static final String TACS_GOV_ORG_PUSH = "TACS_GOV_ORG_PUSH";
    /**
     * The three GOVSTAFF values add TACS_ in front of their names.
     */
    public static final String GOVSTAFF_CERTKY_ID = "TACS_GOVSTAFF_CERTKY_ID";
    public static final String GOVSTAFF_ID_UCINFOGOVSTAFF = "TACS_GOVSTAFF_ID_UCINFOGOVSTAFF";
    public static final String GOVSTAFF_LOGIN_NO_ID = "TACS_GOVSTAFF_LOGIN_NO_ID";

}
