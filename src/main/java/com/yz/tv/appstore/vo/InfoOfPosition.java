/*
 * Carries one display position's data between components, both as a Parcelable and as a
 * Serializable. writeToParcel and CREATOR must keep the same order: two ints, then six strings.
 * CREATOR rebuilds the object through the setters. The int position type maps to a CategoryType,
 * both for getPositionEnum and for the type name used in toQueryString. The normal and animation
 * icon getters normalize their URL and store it back.
 */
package com.yz.tv.appstore.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.yz.tv.appstore.net.category.CategoryType;
import com.yz.tv.util.StringUtils;

import java.io.Serializable;

/**
 * 位置信息
 *
 */
public class InfoOfPosition implements Parcelable, Serializable{
	
	private static final long serialVersionUID = 6280725161939234000L;
	/** 位置编号 */
	protected int position;
	/** 位置类型 */
	protected int positionType;
	/** 位置关键词 */
	protected String label;
	/** 标题 */
	protected String name;
	/** 图片地址 */
	@Deprecated
	protected String posterIcon;
	/** 图片地址 */
	@Deprecated
	protected String longIcon;
	/** 图片地址 */
	protected String normalIcon;
	/** 图片地址 */
	protected String animationIcon;

	public final void setPosition(int position) {
		this.position = position;
	}

	public final void setPositionType(int positionType) {
		this.positionType = positionType;
	}

	public final void setLabel(String label) {
		this.label = label;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final void setPosterIcon(String posterIcon) {
		this.posterIcon = posterIcon;
	}

	public final int getPosition() {
		return position;
	}

	public final int getPositionType() {
		return positionType;
	}

	public final String getLabel() {
		return label;
	}

	public final String getName() {
		return name;
	}

	public final void setLongIcon(String longIcon) {
		this.longIcon = longIcon;
	}
	
	public final void setNormalIcon(String normalIcon) {
		this.normalIcon = normalIcon;
	}
	
	public final void setAnimationIcon(String animationIcon) {
		this.animationIcon = animationIcon;
	}

	/**
	 * 获取位置枚举
	 * @return -
	 */
	public final CategoryType getPositionEnum() {
		return CategoryType.getByType(positionType);
	}

	/**
	 * Returns 0 because no file descriptors are written to the parcel.
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order must match createFromParcel exactly. Moving or adding a field on only one
	 * side shifts every later value into the wrong field.
	 */
	public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.position);
        out.writeInt(this.positionType);
        out.writeString(this.label);
        out.writeString(this.name);
        out.writeString(this.posterIcon);
        out.writeString(this.longIcon);
        out.writeString(this.normalIcon);
        out.writeString(this.animationIcon);
    }
	
	/**
	 * Writes the normalized URL back, so the field changes on the first read.
	 */
	public final String getNormalIcon(){
		normalIcon = StringUtils.normalizeUrl(normalIcon);
    	return normalIcon;
	}
	
	public final String getAnimationIcon(){
		animationIcon = StringUtils.normalizeUrl(animationIcon);
		return animationIcon;
	}

	/**
	 * Parcelable unmarshalling requires this CREATOR. It starts from the implicit no-argument
	 * constructor and fills the fields in the order writeToParcel used.
	 */
	public static final Parcelable.Creator<InfoOfPosition> CREATOR = new Parcelable.Creator<InfoOfPosition>() {
        public InfoOfPosition createFromParcel(Parcel in) {
            InfoOfPosition info = new InfoOfPosition();

            info.setPosition(in.readInt());
            info.setPositionType(in.readInt());
            info.setLabel(in.readString());
            info.setName(in.readString());
            info.setPosterIcon(in.readString());
            info.setLongIcon(in.readString());
            info.setNormalIcon(in.readString());
            info.setAnimationIcon(in.readString());
            return info;
        }

        // Lets the framework allocate typed arrays when reading a list of these objects.
        public InfoOfPosition[] newArray(int size) {
            return new InfoOfPosition[size];
        }
    };
	
	/**
	 * The position type is written as the encoded CategoryType name for positionType. A null label
	 * or name is passed to the encoder as an empty string. Example: label "abc" with a null name
	 * gives "positionType=<encoded name>,key=abc,name=" followed by the encoded empty string.
	 */
	public final String toQueryString(){
		StringBuilder sb = new StringBuilder();
		sb.append("positionType=");
		sb.append(StringUtils.encode(CategoryType.getNameByType(this.positionType),
				"UTF-8"));
		sb.append(",");
		sb.append("key=");
		sb.append(StringUtils.encode(this.label == null ? "" : this.label,
				"UTF-8"));
		sb.append(",");
		sb.append("name=");
		sb.append(StringUtils.encode(this.name == null ? "" : this.name,
				"UTF-8"));
		return sb.toString();
	}
}
