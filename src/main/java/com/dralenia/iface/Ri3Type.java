package com.dralenia.iface;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * Final step of re-initialization (ri3): the fields of ii3.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ri3Type")
public class Ri3Type extends Ii3Type {
}
