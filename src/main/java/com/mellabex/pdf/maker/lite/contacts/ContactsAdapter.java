/*
 * Binds each shown contact to an item_contact row and keeps the selection that feeds the PDF.
 * Because the shown list and the snapshot hold the same objects, a flag set while a filter is
 * active is still set when the filter is cleared. Row taps toggle one flag and add or remove one
 * copy; select-all and deselect-all change flags and the selection in bulk. The shown list is the
 * very list passed to the constructor, so filter empties and refills the caller's list.
 */
package com.mellabex.pdf.maker.lite.contacts;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellabex.pdf.maker.lite.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Holds three lists. contact_information_list is the shown rows and is changed by filter.
 * all_contacts_list is the full snapshot used to refill it. selected_contacts_list holds copies in
 * tap order and feeds the PDF.
 */
public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ContactsViewHolder>{

    LayoutInflater inflater;
    List<ContactInformation> contact_information_list;
    /**
     * Scratch field: the row bound most recently.
     */
    ContactInformation contact_information;
    private ArrayList<ContactInformation> all_contacts_list;
    Context context;
    List<ContactInformation> selected_contacts_list = new ArrayList<>();
    /**
     * Scratch field: the copy most recently added to the selection.
     */
    ContactInformation selected_contact;
    ContactsViewHolder contactsViewHolder;

    public ContactsAdapter(Context context, List<ContactInformation> contact_information_list) {
        inflater = LayoutInflater.from(context);
        // Kept by reference, not copied; filter changes this list in place.
        this.contact_information_list = contact_information_list;
        this.context = context;
        this.all_contacts_list = new ArrayList<>();
        // Separate list holding the same objects, so it survives filter's clear and shares their
        // checked flags.
        this.all_contacts_list.addAll(contact_information_list);
    }

    @Override
    public ContactsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_contact, parent, false);
        contactsViewHolder = new ContactsViewHolder(view);
        return contactsViewHolder;
    }

    @Override
    public void onBindViewHolder(final ContactsViewHolder holder, final int position) {
        contact_information = contact_information_list.get(position);
        try {
            // An OutOfMemoryError while setting the bitmap falls back to the default picture
            // instead of ending the app.
            if (contact_information_list.get(position).getContact_image() != null)
                holder.iv_picture.setImageBitmap(contact_information.getContact_image());
            else
                holder.iv_picture.setImageResource(R.drawable.ic_contact_default);
        } catch (OutOfMemoryError e) {
            holder.iv_picture.setImageResource(R.drawable.ic_contact_default);
        }
        holder.txt_name.setText(contact_information.getContact_name());
        holder.txt_number.setText(contact_information.getContact_number());
        // The checkbox only mirrors the flag; a row tap changes the flag and then rebinds the row.
        holder.cb_selected.setChecked(contact_information.isChecked());
        // Every branch sets an icon because rows are recycled; without one a row would keep the
        // previous contact's icon. Matches are exact: com.google, com.whatsapp and com.viber.voip
        // get their icons, both SIM strings share the SIM icon, and anything else or null gets the
        // default.
        if (contact_information_list.get(position).getStored_in() != null) {
            if (contact_information_list.get(position).getStored_in().equals("com.google")) {
                holder.iv_stored_in.setImageResource(R.drawable.google_icon);
            }
            else if (contact_information_list.get(position).getStored_in().equals("com.whatsapp")) {
                holder.iv_stored_in.setImageResource(R.drawable.whatsapp_icon);
            }
            else if (contact_information_list.get(position).getStored_in().equals("com.viber.voip")) {
                holder.iv_stored_in.setImageResource(R.drawable.viber_icon);
            }
            else if (contact_information_list.get(position).getStored_in().equals("vnd.sec.contact.sim")) {
                holder.iv_stored_in.setImageResource(R.drawable.sim_icon);
            }
            else if (contact_information_list.get(position).getStored_in().equals("SIM Account")) {
                holder.iv_stored_in.setImageResource(R.drawable.sim_icon);
            }
            else holder.iv_stored_in.setImageResource(R.drawable.default_icon);
        }
        else holder.iv_stored_in.setImageResource(R.drawable.default_icon);
    }

    @Override
    public int getItemCount() {
        // Counts shown rows only, so an active filter shortens the list.
        return contact_information_list.size();
    }

    class ContactsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView iv_picture, iv_stored_in;
        TextView txt_name, txt_number;
        CheckBox cb_selected;

        public ContactsViewHolder(View itemView) {
            super(itemView);
            // The whole row view receives clicks, with the holder itself as listener.
            itemView.setOnClickListener(this);
            iv_picture = (ImageView) itemView.findViewById(R.id.iv_contact_picture);
            txt_name = (TextView) itemView.findViewById(R.id.txt_contact_name);
            txt_number = (TextView) itemView.findViewById(R.id.txt_contact_number);
            cb_selected = (CheckBox) itemView.findViewById(R.id.checkbox_select_contact);
            iv_stored_in = (ImageView) itemView.findViewById(R.id.iv_stored_in);
        }

        @Override
        public void onClick(final View view) {
            // Reads the flag of the row at its current adapter position, which indexes the shown,
            // possibly filtered list.
            if (contact_information_list.get(getAdapterPosition()).isChecked())
            {
                contact_information_list.get(getAdapterPosition()).setChecked(false);
                notifyItemChanged(getAdapterPosition());
                // Remove the copy that belongs to the unchecked contact
                ContactInformation unchecked = contact_information_list.get(getAdapterPosition());
                // Copies have no link back to their row, so a copy is found by name and number;
                // scanning from the end removes the latest match. TextUtils.equals treats two
                // nulls as equal.
                for (int i = selected_contacts_list.size() - 1; i >= 0; i--) {
                    ContactInformation selected = selected_contacts_list.get(i);
                    if (TextUtils.equals(selected.getContact_name(), unchecked.getContact_name())
                            && TextUtils.equals(selected.getContact_number(), unchecked.getContact_number())) {
                        selected_contacts_list.remove(i);
                        break;
                    }
                }
            }
            else
            {
                contact_information_list.get(getAdapterPosition()).setChecked(true);
                notifyItemChanged(getAdapterPosition());
                // The copy takes name, number, bitmap and account type, so later changes to the
                // row's flag do not touch it; the bitmap object itself is shared.
                selected_contact = new ContactInformation();
                selected_contact.setContact_name(contact_information_list.get(getAdapterPosition()).getContact_name());
                selected_contact.setContact_number(contact_information_list.get(getAdapterPosition()).getContact_number());
                selected_contact.setContact_image(contact_information_list.get(getAdapterPosition()).getContact_image());
                selected_contact.setStored_in(contact_information_list.get(getAdapterPosition()).getStored_in());

                selected_contacts_list.add(selected_contact);
            }
        }
    }

    public void filter(String charText) {
        // Example: typing An becomes an and keeps Andrew and Joanna; an empty query restores all
        // rows. Only the name is matched.
        charText = charText.toLowerCase(Locale.getDefault());
        contact_information_list.clear();
        if (charText.length() == 0) {
            contact_information_list.addAll(all_contacts_list);
        }
        else
        {
            for (ContactInformation contact : all_contacts_list)
            {
                if (contact.getContact_name().toLowerCase(Locale.getDefault()).contains(charText))
                {
                    contact_information_list.add(contact);
                }
            }
        }
        // Rebinds every row, so checkboxes show the flags of the objects now listed.
        notifyDataSetChanged();
    }

    public void select_all_contacts()
    {
        // Rows already checked are in the selection list, so they are skipped: repeated taps add
        // no duplicates and a checked row that the filter hides stays selected. Of the rest, only
        // the rows currently shown, possibly filtered, are selected.
        for (int i=0; i<contact_information_list.size(); i++)
        {
            if (contact_information_list.get(i).isChecked())
                continue;
            contact_information_list.get(i).setChecked(true);
            // Called for each newly checked row; each call redraws the whole list.
            notifyDataSetChanged();

            selected_contact = new ContactInformation();
            selected_contact.setContact_name(contact_information_list.get(i).getContact_name());
            selected_contact.setContact_number(contact_information_list.get(i).getContact_number());
            selected_contact.setContact_image(contact_information_list.get(i).getContact_image());
            selected_contact.setStored_in(contact_information_list.get(i).getStored_in());

            // Appended in shown order after any earlier taps, which is the order the PDF writes
            // them.
            selected_contacts_list.add(selected_contact);
        }
    }

    public void deselect_all_contacts()
    {
        // Unchecks every row, shown or hidden by the filter, then empties the whole selection list.
        for (int i=0; i<all_contacts_list.size(); i++)
        {
            all_contacts_list.get(i).setChecked(false);
        }
        selected_contacts_list.clear();
        notifyDataSetChanged();
    }
}
