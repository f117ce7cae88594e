/*
 * Shows a list of exchanges. Each row shows the seed's common and variety names, the first name of
 * the other party and a thumbnail built off the main thread by an AsyncTask. For a plain request
 * the thumbnail is one seed image. When an offered seed exists it is a square split across the
 * middle, with the requested seed on top and the offered seed below. Tapping a row adds a
 * SingleExchangeFragment for that request, and a row whose request id equals seedId is tapped
 * automatically as it is bound.
 */
package com.sysara.seeds_exchange.exchanges;

import android.accounts.AccountManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.primitives.Ints;
import com.sysara.R;
import com.sysara.auth.SysaraAccountManager;
import com.sysara.seeds_exchange.SeedImages;
import com.sysara.seeds_exchange.SeedModel;
import com.sysara.utils.LocaleHelper;

import java.util.List;

public class ExchangeSeedsAdapter extends RecyclerView.Adapter<ExchangeSeedsAdapter.MyBHView>{
    /**
     * Caches the four views of the my_seed_item_browse row so binding does not search the layout
     * again.
     */
    class MyBHView extends RecyclerView.ViewHolder{
        private TextView titleName;
        private TextView titleVarietyName;
        private TextView userName;
        private ImageView seedImage;

        MyBHView(View itemView) {
            super(itemView);
            titleName = itemView.findViewById(R.id.title_name);
            titleVarietyName = itemView.findViewById(R.id.title_variety_name);
            seedImage = itemView.findViewById(R.id.seed_image);
            userName = itemView.findViewById(R.id.user_name);
        }
    }

    private List<ExchangeDetailsModel> mySeedsList;
    private FragmentActivity mContext;
    /**
     * Compared against each row's request id, not its seed id. An empty string turns the auto-open
     * off, and the value must not be null because equals is called on it.
     */
    private String seedId;
    private static final String TAG = "ExchangeSeedsAdapter";
    public ExchangeSeedsAdapter(List<ExchangeDetailsModel> mSeedList, FragmentActivity mContext, String seedId){
        this.mySeedsList = mSeedList;
        this.mContext = mContext;
        this.seedId = seedId;
    }

    public void setSeedId(String seedId) {
        this.seedId = seedId;
    }

    @Override
    public MyBHView onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowRootView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.my_seed_item_browse, parent, false);
        return new ExchangeSeedsAdapter.MyBHView(rowRootView);
    }

    @Override
    public void onBindViewHolder(MyBHView holder, int position) {
        final ExchangeDetailsModel exchangeDetailsModel = mySeedsList.get(position);


        // The account manager supplies the signed-in username that decides which party's name the
        // row shows.
        AccountManager am = (AccountManager) mContext.getSystemService(Context.ACCOUNT_SERVICE);
        SysaraAccountManager manager = new SysaraAccountManager(mContext, am);
        holder.titleName.setText(exchangeDetailsModel.getSeedModel().getCommonName());
        holder.titleVarietyName.setText(exchangeDetailsModel.getSeedModel().getVarietyName());
        // When the exchange's user email matches the signed-in account, the viewer is that user,
        // so the receiver's first name is shown; otherwise the user's own first name is shown.
        // Both paths need the user, its seedInfo and, in the first case, the receiver to be set.
        if(exchangeDetailsModel.getUserModel().getUserEmail().equalsIgnoreCase(manager.getUsername())){
            holder.userName.setText(exchangeDetailsModel.getUserModelReceiver().getSeedInfoModel().getFirstName());
        }
        else{
            holder.userName.setText(exchangeDetailsModel.getUserModel().getSeedInfoModel().getFirstName());
        }

        // The model and the holder travel as untyped params, and doInBackground casts them back in
        // this order.
        new ExchangeImageDownloadTask().execute(exchangeDetailsModel, holder);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // add keeps the list underneath the new fragment. The step text is parsed to an
                // int when the row is tapped.
                mContext.getSupportFragmentManager().beginTransaction().
                        add(R.id.frag_container, SingleExchangeFragment.newInstance(exchangeDetailsModel.getRequestId(),
                                Integer.parseInt(exchangeDetailsModel.getStep())),
                                SingleExchangeFragment.TAG).commitAllowingStateLoss();
            }
        });
        Log.d(TAG, "onBindViewHolder: RequestedId "+seedId+" SeedId"+exchangeDetailsModel.getSeedId());
        // Opens the matching exchange by simulating the row tap set just above, so the listener
        // must be attached before this check.
        if(!seedId.equals("") && exchangeDetailsModel.getRequestId().equals(seedId)){
            holder.itemView.performClick();
        }

    }

    @Override
    public int getItemCount() {
        return mySeedsList.size();
    }

    @Override
    public long getItemId(int position) {
        // Item ids and view types both equal the position. Because of this, each position has its
        // own view type, and RecyclerView reuses a holder only for the same type.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    private class ExchangeImageDownloadTask extends AsyncTask<Object, Void, Bitmap> {
        MyBHView mHolder;
        @Override
        protected Bitmap doInBackground(Object... params) {
            ExchangeDetailsModel exchangeDetailsModel = (ExchangeDetailsModel) params[0];
            ExchangeSeedsAdapter.MyBHView holder = (ExchangeSeedsAdapter.MyBHView) params[1];
            // The holder is kept on the task so that onPostExecute, which runs on the main thread,
            // can set the finished bitmap.
            mHolder = holder;
            return getExchangeImage(exchangeDetailsModel.getSeedModel(), exchangeDetailsModel.getSeedModelOffer());
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            mHolder.seedImage.setImageBitmap(bitmap);
        }

        /**
         * Without an offered seed, only the requested seed's image is used; otherwise the two are
         * combined.
         */
        private Bitmap getExchangeImage(SeedModel mSeedModel, SeedModel mSeedModelOffer) {
            Bitmap finalBitmap = null;

            if (mSeedModelOffer == null) {
                return getSeedImage(mSeedModel);
            }
            finalBitmap = getCompositeImage(mSeedModel, mSeedModelOffer);
            return finalBitmap;
        }

        private Bitmap getSeedImage(SeedModel mSeedModel) {
            Bitmap finalBitmap = null;
            SeedImages seedImages = mSeedModel.getImages();
            if (seedImages != null) {
                finalBitmap = getSeedBitmap(seedImages);
            } else {
                finalBitmap = getDefaultSeedBitmap();
            }
            return finalBitmap;
        }

        private Bitmap getDefaultSeedBitmap() {
            Bitmap finalBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.seed_placeholder_bowls);
            return finalBitmap;
        }

        /**
         * Four cases: both image sets give a merge of the two, only the requested set pairs it
         * with the placeholder below, only the offered set puts the placeholder on top, and
         * neither gives the placeholder alone.
         */
        private Bitmap getCompositeImage(SeedModel mSeedModel, SeedModel mSeedModelOffer) {
            Bitmap finalBitmap = null;
            SeedImages seedImages = mSeedModel.getImages();
            SeedImages seedImagesOffer = mSeedModelOffer.getImages();
            Bitmap defaultSeedBitmap = getDefaultSeedBitmap();
            if (seedImages != null) {
                Bitmap receiverSeedBitmap = getSeedBitmap(seedImages);
                Bitmap offeredSeedBitmap = defaultSeedBitmap;
                if (seedImagesOffer != null) {
                    offeredSeedBitmap = getSeedBitmap(seedImagesOffer);
                }
                finalBitmap = mergeBitmaps(receiverSeedBitmap, offeredSeedBitmap);
            } else if (seedImagesOffer != null) {
                Bitmap offeredSeedBitmap = getSeedBitmap(seedImagesOffer);
                finalBitmap = mergeBitmaps(defaultSeedBitmap, offeredSeedBitmap);
            } else {
                finalBitmap = defaultSeedBitmap;
            }
            return finalBitmap;
        }

        /**
         * Tries the seed, plant and edible-part paths in that order and loads only the first
         * non-empty one. If none is present or loading yields null, the placeholder is used.
         */
        private Bitmap getSeedBitmap(SeedImages seedImages) {
            Bitmap seedBitmap = null;
            if (seedImages.getSeedImage() != null && !seedImages.getSeedImage().isEmpty())
                seedBitmap = LocaleHelper.getSeedImageBitmap(seedImages.getSeedImage(), mContext);
            else if (seedImages.getPlantImage() != null && !seedImages.getPlantImage().isEmpty())
                seedBitmap = LocaleHelper.getSeedImageBitmap(seedImages.getPlantImage(), mContext);
            else if (seedImages.getEdiblePartImage() != null && !seedImages.getEdiblePartImage().isEmpty())
                seedBitmap = LocaleHelper.getSeedImageBitmap(seedImages.getEdiblePartImage(), mContext);

            if (seedBitmap == null)
                seedBitmap = getDefaultSeedBitmap();
            return seedBitmap;
        }

        /**
         * Scales the bitmap so its shorter side equals destSize, then centre-crops the longer side
         * to a destSize square. For example, 400x200 with destSize 100 scales to 200x100
         * (400*100/200 = 200), then crops x 50 to 150.
         */
        private Bitmap prepareBitmap(Bitmap source, int destSize) {
            Bitmap finalBitmap = null;
            int sourceWidth = source.getWidth();
            int sourceHeight = source.getHeight();

            // The strict comparison means a bitmap whose shorter side already equals destSize is
            // not scaled, only cropped.
            if(sourceWidth > destSize && sourceHeight > destSize) {
                int scaledWidth = sourceWidth;
                int scaledHeight = sourceHeight;
                if(sourceWidth > sourceHeight) {
                    // scale based on width
                    scaledHeight = destSize;
                    scaledWidth = sourceWidth * destSize / sourceHeight;
                }
                else {
                    // scale based on height
                    scaledWidth = destSize;
                    scaledHeight = sourceHeight * destSize / sourceWidth;
                }
                source = Bitmap.createScaledBitmap(source, scaledWidth, scaledHeight, false);
            }

            sourceWidth = source.getWidth();
            sourceHeight = source.getHeight();

            if (sourceWidth > destSize) { // crop from left/right
                finalBitmap = Bitmap.createBitmap(destSize, destSize, source.getConfig());
                Canvas canvas = new Canvas(finalBitmap);
                // Integer division centres the crop; with an odd surplus the extra pixel stays on
                // the right. For example, width 201 and destSize 100 give a delta of 50, so 51
                // pixels remain to the right.
                int deltaWidth = (sourceWidth - destSize)/2;
                canvas.drawBitmap(source, new Rect(deltaWidth, 0, deltaWidth+destSize, destSize),
                        new Rect(0, 0, destSize, destSize), null);
            } else if (sourceHeight > destSize) { // crop from top/bottom
                finalBitmap = Bitmap.createBitmap(destSize, destSize, source.getConfig());
                Canvas canvas = new Canvas(finalBitmap);
                int deltaHeight = (sourceHeight - destSize)/2;
                canvas.drawBitmap(source, new Rect(0, deltaHeight, destSize, deltaHeight+destSize),
                        new Rect(0, 0, destSize, destSize), null);
            } else{ // everything fits
                // Returns the same instance, which is either the input or the scaled copy made
                // above.
                finalBitmap = source;
            }


            return finalBitmap;
        }

        private Bitmap mergeBitmaps(Bitmap receiverbmt, Bitmap senderBmp){
            Bitmap finalBitmap = null;

            // The square side is the smallest of all four dimensions. For example, 300x200 and
            // 150x400 give 150, so neither bitmap is smaller than the square.
            int imagesize = Ints.min(Ints.min(receiverbmt.getWidth(), receiverbmt.getHeight()), Ints.min(senderBmp.getWidth(), senderBmp.getHeight()));

            Bitmap processedReceiverBitmap = prepareBitmap (receiverbmt, imagesize );
            Bitmap processedSenderBitmap = prepareBitmap (senderBmp, imagesize );

            // The output takes its pixel config from the receiver's prepared bitmap.
            finalBitmap = Bitmap.createBitmap(imagesize, imagesize, processedReceiverBitmap.getConfig());
            Canvas canvas = new Canvas(finalBitmap);

            // top half from the receiver's seed, bottom half from the sender's seed
            canvas.drawBitmap(processedReceiverBitmap, new Rect(0,0, imagesize, imagesize/2), new Rect(0, 0, imagesize, imagesize/2 ), new Paint());
            // With an odd size the split rounds down, so 151 gives rows 0 to 75 from the top image
            // and rows 75 to 151 from the bottom, and the lower half gets the extra row.
            canvas.drawBitmap(processedSenderBitmap, new Rect(0,imagesize/2, imagesize, imagesize), new Rect(0, imagesize/2, imagesize, imagesize ), new Paint());

            return finalBitmap;
        }
    }
}
