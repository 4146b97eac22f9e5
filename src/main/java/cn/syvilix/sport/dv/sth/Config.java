package cn.syvilix.sport.dv.sth;

/**
 * DV路由器相关
 */
public class Config {

    /**
     * The camera's host, with a port where it needs one. A phone keeps 192.72.1.1; a run or test
     * points the app elsewhere with the system property dv.camera, read once when this class loads.
     */
    public static final String HOST = System.getProperty("dv.camera", "192.72.1.1");

    /**
     * Every URL below starts with this root, so changing it moves all device requests. Constants
     * ending in "property=" or "value=" are incomplete; callers append the file name or setting
     * value. The thumb paths end in "/" and expect a file name.
     */
    public static final String ROOT = "http://" + HOST;                   //DV路由器

    /**
     * Download paths reported by the device are appended to the bare root.
     */
    public static final String DOWNLOAD_FILE = ROOT;

    /**
     * 获取图片列表
     */
    public static final String GET_PHOTO_LIST = ROOT + "/cgi-bin/Config.cgi?action=dir&format=all&property=Photo";

    /**
     * 获取视频列表
     */
    public static final String GET_VIDEO_LIST = ROOT + "/cgi-bin/Config.cgi?action=dir&format=all&property=DCIM";

    /**
     * 配置参数
     */

    public static final String GET_CONFIGS = ROOT + "/cdv/cammenu.xml";
    /**
     * 删除文件
     */
    public static final String DELETE_FILE = ROOT + "/cgi-bin/Config.cgi?action=del&property=";

    /**
     * 拍照分辨率设置（12M）
     */
    public static final String SET_PHOTO_RES = ROOT + "/cgi-bin/Config.cgi?action=set&property=Imageres&value=12MP";

    /**
     * 录像分辨率设置
     */
    public static final String SET_VIDEO_RES = ROOT + "/cgi-bin/Config.cgi?action=set&property=Videores&value=";

    /**
     * 曝光设置
     */
    public static final String SET_EVN = ROOT + "/cgi-bin/Config.cgi?action=set&property=Exposure&value=";

    /**
     * 白平衡设置
     */
    public static final String SET_AWB = ROOT + "/cgi-bin/Config.cgi?action=set&property=AWB&value=";

    /**
     * 模式切换 （相机切换）
     */
    public static final String CHANGE_MODE = ROOT + "/cgi-bin/Config.cgi?action=set&property=Video&value=";

    /**
     * SD卡格式化
     */
    public static final String FORMAT_SDCARD = ROOT + "/cgi-bin/Config.cgi?action=set&property=SD0&value=format";

    /**
     * 恢复出厂设置
     */
    public static final String FACTORY_RESET = ROOT + "/cgi-bin/Config.cgi?action=set&property=FactoryReset&value=FactoryReset";
    /**
     * 时间设置
     */
    public static final String TIME_SETTING = ROOT + "/cgi-bin/Config.cgi?action=set&property=TimeSettings&value=";

    /**
     * 照片缩略图获取
     */
    public static final String GET_THUMB_PHOTO = ROOT + "/thumb/Photo/";

    /**
     * 视频缩略图获取
     */
    public static final String GET_THUMB_VIDEO = ROOT + "/thumb/Video/";

    /**
     * 获取相机当前录制状态/模式
     */
    public static final String GET_camera_status = ROOT + "/cgi-bin/Config.cgi?action=get&property=Camera.Preview.*";

    /**
     * 获取sdCard剩余空间
     */
    public static final String GET_SDCARD_REMAINING = ROOT + "/cgi-bin/Config.cgi?action=get&property=Camera.Capture.Remaining";
}
