package com.torbedor.iReader.task.gold2.bean;

/**
 * The body of the server's answer to a reward-video report (fastjson bean).
 */
public class VideoReportResponseBean {
}
