package cn.com.dranerio.domain;

/**
 * 词典例句
 */
public class Sent {
}
