/*
 * Shows phonebook contacts with checkboxes, grouped under first-letter headers taken from each
 * contact's sort key, and narrowed by a typed filter. setFilter matches the lowercased filter
 * against consecutive words of each sort key. After each filter change the headers are rebuilt for
 * the filtered list. Checking a row writes the state back into its ContactInfo through the
 * checkbox tag.
 */
package com.ralderex.renrencupid.adapter;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ralderex.renrencupid.R;
import com.ralderex.renrencupid.data.ContactInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ContactsAdapter extends BaseAdapter implements IContactsAdapter {
    private Context context;
    private SparseIntArray headers;
    private SparseIntArray reverseHeaders;
    /**
     * Starts as the same object as contacts. The first setFilter call replaces it with a separate
     * list, so filtering never removes entries from contacts.
     */
    private ArrayList<ContactInfo> filterContacts;
    private ArrayList<ContactInfo> contacts;
    private String filter;

    public ContactsAdapter(Context context, List<ContactInfo> list) {
        this.context = context;
        // The cast requires the caller to pass an ArrayList.
        contacts = (ArrayList<ContactInfo>) list;
        filterContacts = contacts;
        filter = "";
        getContactsHeaders();
    }

    /**
     * Keys are the lowercased first char of the sort key, or '#' when the key is null or empty.
     * Only the first position per key is recorded. Because '#' stays '#' when uppercased and
     * getView hides headers equal to '#', the '#' group shows no header.
     */
    private void getContactsHeaders() {
        headers = new SparseIntArray();
        reverseHeaders = new SparseIntArray();
        char ch;
        for (int i = 0; i < filterContacts.size(); i++) {
            ContactInfo item = filterContacts.get(i);
            String key = item.getSortKey();
            ch = '#';
            if (null != key && key.length() > 0) {
                ch = Character.toLowerCase(key.charAt(0));
            }
            if (-1 == headers.get(ch, -1)) {
                headers.append(ch, i);
                reverseHeaders.append(i, Character.toUpperCase(ch));
            }
        }
    }

    public String getFilter() {
        return filter;
    }

    public List<ContactInfo> getContacts() {
        return filterContacts;
    }

    @Override
    public SparseIntArray getHeaders() {
        return headers;
    }

    // matches the filter against consecutive words of the contact's sort key
    private boolean containsKey(ContactInfo c, String filtered) {
        boolean contains = false;
        String sortKey = c.getSortKey();
        if (null == sortKey) {
            return contains;
        }
        String[] words = sortKey.replaceAll("   ", "").split(" ");
        String word;
        int offset = 0;
        for (int i = 0; i < words.length; i++) {
            word = words[i];
            if (null == word || 0 == word.length()) {
                continue;
            }
            if (filtered.startsWith(word, offset)) {
                offset += word.length();
            } else if (word.startsWith(filtered.substring(offset))) {
                contains = true;
                break;
            }
            if (offset == filtered.length()) {
                contains = true;
                break;
            }
        }

        return contains;
    }

    public void setFilter(String sfilter) {
        sfilter = sfilter.toLowerCase(Locale.getDefault());
        if (contacts != null) {
            boolean init = false;
            if (filterContacts == contacts) {
                filterContacts = new ArrayList<ContactInfo>();
                init = true;
            }

            // A full rescan runs on first use, on an empty filter, or when the new filter does not
            // extend the previous one. Otherwise only the current results are narrowed. The rescan
            // walks backwards and inserts at index 0, which keeps the original order.
            if (init || sfilter == null || "".equals(sfilter) || !sfilter.startsWith(filter)) {
                filterContacts.clear();
                for (int i = contacts.size() - 1; i >= 0; i--) {
                    ContactInfo t = contacts.get(i);
                    if (containsKey(t, sfilter)) {
                        filterContacts.add(0, t);
                    }
                }
            } else {
                for (int i = filterContacts.size() - 1; i >= 0; i--) {
                    ContactInfo t = filterContacts.get(i);
                    if (!containsKey(t, sfilter)) {
                        filterContacts.remove(i);
                    }
                }
            }
        }
        filter = sfilter;
        getContactsHeaders();
    }

    public List<ContactInfo> getAllContacts() {
        return contacts;
    }

    public List<ContactInfo> getFilterContacts() {
        return filterContacts;
    }

    @Override
    public int getCount() {
        // With no contacts list the adapter reports 0 rows.
        return contacts == null ? 0 : filterContacts.size();
    }

    @Override
    public Object getItem(int position) {
        return filterContacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_phonebook_contact, parent, false);
        }

        TextView tvHeader = (TextView) convertView.findViewById(R.id.item_header);
        char header = (char) reverseHeaders.get(position, (char) '#');
        if ((char) '#' != header) {
            tvHeader.setText(String.valueOf(header));
            tvHeader.setVisibility(View.VISIBLE);
        } else {
            tvHeader.setVisibility(View.GONE);
        }

        ContactInfo item = filterContacts.get(position);
        CheckBox ckItem = (CheckBox) convertView.findViewById(R.id.item_check);
        // The tag is cleared before setChecked, because a recycled checkbox still has its old
        // listener. That listener then finds no tag and does not write this row's state into the
        // previous contact.
        ckItem.setTag(null);
        ckItem.setChecked(item.isChecked());
        ckItem.setTag(item);
        ckItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Object tag = buttonView.getTag();
                if (null != tag) {
                    ContactInfo c = (ContactInfo) tag;
                    c.setChecked(isChecked);
                }
            }
        });
        ckItem.setText(item.getName());
        return convertView;
    }

}
