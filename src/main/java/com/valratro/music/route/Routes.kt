package com.valratro.music.route

/**
 * Order sets each constant's ordinal and the order of values(). Inserting a constant before others
 * shifts every later ordinal.
 */
enum class Routes {
    HOME,
    LOGIN_BY_PASSWD,

    LOGIN_BY_CODE,

    //图片验证码注册
    REGISTER_BY_IMAGE_CODE,

    //短信验证码注册
    REGISTER_BY_MESSAGE_CODE,

    //分类
    CLASSIFICATION,

    //我的收藏
    COLLECTION,

    //播放详情
    PLAY,

    //闪屏
    SPLASH,

    //我的
    MINE,
    MAIN,

    //重置密码
    RESET_PASSWD,

    SEARCH,
    SELECT_SONG,

    //歌单详情
    SONG_LIST_DETAIL,

    //VIP
    VIP,

    //订单列表
    ORDER_LIST,

    //订单详情
    ORDER_DETAIL,

    //歌单列表
    MUSIC_LIST,

    //场景
    SCENE,

    //场景详情
    SCENE_MUSIC_LIST,

    //专辑详情
    ALBUM_DETAIL,

    //专辑列表
    ALBUM_LIST,

    //发现歌手
    SINGER,

    //微信绑定手机
    WECHAT_BIND_PHONE,

    //注销账号
    CANCEL,

    //更多设置
    MORE,

    //隐私政策
    PRIVACY_POLICY,

    //信息反馈
    FEED_BACK,

    //用户信息
    USER_INFO,

    //修改昵称
    UPDATE_NICKNAME,

    //实名认证
    VERIFY_FACE,
    /**
     * These three are separate destinations that share the face verification group above. They are
     * not aliases of VERIFY_FACE.
     */
    VERIFY_FACE_NEW,
    VERIFY_FACE_SUCCEED,

    //创作者中心(欢迎)
    CREATOR_WELCOME,

    //创作者中心(信息录入)
    SUBMIT_PROFILE,

    //创作者中心(手机验证)
    CREATOR_VERIFY_PHONE,

    //上传本地音乐
    UPLOAD_MUSIC,

    //上传成功
    UPLOAD_MUSIC_SUCCEED,

    //我的审核/发行 - 歌曲列表
    REVIEW_MUSIC_LIST,

    //创建专辑
    CREATE_ALBUM,

    //我的审核/发行 - 专辑单
    REVIEW_ALBUM,

    //音频列表
    SELECT_AUDIO
}
