package com.neusoft.jfsl.model.neighbor;

/**
 * 父接口，多种Item类型
 * 
 */
public interface NeighborItem {

}
