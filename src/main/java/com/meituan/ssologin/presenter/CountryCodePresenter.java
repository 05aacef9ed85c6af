/*
 * Builds the country calling-code list from every InterCode constant and tags each entry with the
 * upper-case first letter of the pinyin of the first character of its Chinese name. It then hands
 * the entries, sorted by that letter, and the sorted distinct letters to the view in one callback.
 * Any exception during the build is only printed, so the view then receives no callback at all.
 */
package com.meituan.ssologin.presenter;

import com.meituan.ssologin.entity.CountryCode;
import com.meituan.ssologin.entity.InterCode;
import com.meituan.ssologin.view.api.ICountryCodeView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 国家编码Presenter
 */
public class CountryCodePresenter extends BasePresenter {

    private ICountryCodeView mCountryCodeView;

    public CountryCodePresenter(ICountryCodeView countryCodeView) {
        this.mCountryCodeView = countryCodeView;
    }

    /**
     * 获取国家编码
     */
    public void getCountryCode() {
        try {
            List<CountryCode> countryCodeList = new ArrayList<>(); //国家码列表
            List<String> pyFirstList = new ArrayList<>(); //拼音首字母列表，如["A", "B"...]
            for (InterCode code : InterCode.values()) {
                // The letter comes from the first pinyin reading of the first character; for
                // example, a reading "zhong1" gives "Z". For a character with no pinyin the helper
                // returns null, and the resulting exception aborts the whole list.
                CountryCode entity = new CountryCode(code.getEn_name(), code.getCh_name(), code.getCode(),
                        String.valueOf(PinyinHelper.toHanyuPinyinStringArray(code.getCh_name().charAt(0))[0].charAt(0))
                                .toUpperCase());
                countryCodeList.add(entity);
                // The contains check keeps each letter once, so pyFirstList ends up as the index
                // of section headers.
                if (!pyFirstList.contains(entity.getPyFirst())) {
                    pyFirstList.add(entity.getPyFirst());
                }
            }
            Collections.sort(pyFirstList); //按字母排序
            // Collections.sort is stable, so entries that share a letter keep their InterCode
            // declaration order.
            Collections.sort(countryCodeList, new Comparator<CountryCode>() { //按拼音首字母排序
                @Override
                public int compare(CountryCode lhs, CountryCode rhs) {
                    return lhs.getPyFirst().compareToIgnoreCase(rhs.getPyFirst());
                }
            });

            mCountryCodeView.getCountryCodeSuccess(countryCodeList, pyFirstList);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
