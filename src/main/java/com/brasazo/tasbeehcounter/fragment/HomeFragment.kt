/*
 * Runs the tasbeeh counter screen: each tap on the counter button raises a running total and a
 * round progress that wraps at 33 or 99, with a click sound, a vibration or nothing as feedback.
 * Records come from the activity-scoped CounterViewModel's users LiveData, listPosition picks one
 * of them, and updateUi copies its count, name and label into the views. Next, Previous, onPause
 * and onDestroyView write the shown record back through updateUser, reading the count from
 * tvTotal's text. Round size, chosen position and sound mode are kept in the "Counter"
 * SharedPreferences and read back in onCreateView.
 */
package com.brasazo.tasbeehcounter.fragment

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.brasazo.tasbeehcounter.R
import com.brasazo.tasbeehcounter.model.User
import databinding.HomeBinding
import utils.ViewUtils
import viewmodel.CounterViewModel

class HomeFragment : Fragment() {
    private var _binding: HomeBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that span throws a
     * NullPointerException.
     */
    private val binding get() = _binding!!


    private val viewModel: CounterViewModel by activityViewModels()
    private var preferences: SharedPreferences? = null
    private var player: MediaPlayer? = null
    /**
     * counter is the selected record's total, progress is the position inside the current round
     * (0..maxProgress), and maxProgress is 33 or 99.
     */
    private var counter = 0
    private var progress = 0
    private var maxProgress = 0
    /**
     * Holds one of "volumeUp", "vibrate" or "volumeOff"; any other value is treated like
     * "volumeOff".
     */
    private var sound = ""
    private var userCount = 0
    private var userId = 0
    private var listPosition = 0
    private var users: List<User>? = null

    override fun onDestroyView() {
        super.onDestroyView()
        // Must run before _binding is cleared, because saveUser reads the text views.
        saveUser()
        savePreferences()
        player?.release()
        _binding = null
    }

    override fun onPause() {
        super.onPause()
        saveUser()
        savePreferences()
    }

    private fun savePreferences() {
        val editor = preferences?.edit()
        editor?.putInt("listPosition", listPosition)
        editor?.putInt("maxProgress", maxProgress)
        editor?.putString("sound", sound)
        editor?.apply()
    }

    /**
     * toInt requires tvTotal to hold only digits and throws NumberFormatException otherwise.
     */
    private fun saveUser() {
        val user =
            User(
                userId,
                binding.tvName.text.toString(),
                binding.tvLabel.text.toString(),
                binding.tvTotal.text.toString().toInt()
            )
        viewModel.updateUser(user)

    }

    private fun vibrate() {
        val v = requireActivity().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // VibrationEffect exists from API 26; older devices use the duration-only overload. Both
        // vibrate for 100 ms.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(
                VibrationEffect.createOneShot(
                    100,
                    VibrationEffect.DEFAULT_AMPLITUDE
                )
            )
        } else {
            @Suppress("DEPRECATION")
            v.vibrate(100)
        }
    }

    private fun updateUi() {
        counter = users!![listPosition].count
        // Round position comes from the stored total, e.g. count 70 with maxProgress 33 gives 70 %
        // 33 = 4, shown as "4/33"; an exact multiple such as 66 shows 0.
        progress = counter % maxProgress
        userId = users!![listPosition].id
        binding.tvTotal.text = users!![listPosition].count.toString()
        binding.tvName.text = users!![listPosition].name
        if (users!![listPosition].label.isNotEmpty()) {
            binding.tvLabel.text = users!![listPosition].label
            binding.tvLabel.visibility = View.VISIBLE
        } else {
            binding.tvLabel.text = ""
            binding.tvLabel.visibility = View.GONE
        }
        binding.tvProgress.text = "${progress}/${maxProgress}"
        binding.progressBar.progress = progress
        binding.tvCurrent.text = "${progress}"
        // Buttons are only disabled here and re-enabled by the opposite button's listener, so with
        // a single record both stay disabled.
        if (listPosition == 0) {
            binding.btnPrevious.isEnabled = false
        }
        if (listPosition == userCount - 1) {
            binding.btnNext.isEnabled = false
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        _binding = HomeBinding.inflate(inflater, container, false)
        val view = binding.root
        binding.btnMenu.setOnClickListener {
            findNavController().navigate(R.id.actionMenu)
        }
        binding.btnBack.setOnClickListener {
            requireActivity().finish()
        }
        preferences =
            requireActivity().getSharedPreferences("Counter", Context.MODE_PRIVATE)
        player = MediaPlayer.create(requireActivity(), R.raw.click)
        maxProgress = preferences!!.getInt("maxProgress", 33)
        listPosition = preferences!!.getInt("listPosition", 0)
        sound = preferences!!.getString("sound", "volumeUp")!!
        // Any stored value other than 33 shows the 99 icon.
        if (maxProgress == 33) {
            binding.btnMaxProgress.setImageResource(R.drawable.count33)
        } else {
            binding.btnMaxProgress.setImageResource(R.drawable.count99)

        }
        binding.progressBar.isEnabled = false
        if (sound == "volumeUp") {
            binding.btnSound.setImageResource(R.drawable.volume_up)
        } else if (sound == "vibrate") {
            binding.btnSound.setImageResource(R.drawable.vibrate)
        } else {
            binding.btnSound.setImageResource(R.drawable.volume_off)
        }
        // Cycles volumeUp → vibrate → volumeOff → volumeUp, vibrating once on entering vibrate
        // mode as a preview, then swaps the icon to match.
        binding.btnSound.setOnClickListener {
            if (sound == "volumeUp") {
                sound = "vibrate"
                vibrate()
            } else if (sound == "vibrate") {
                sound = "volumeOff"
            } else {
                sound = "volumeUp"
            }
            if (sound == "volumeUp") {
                binding.btnSound.setImageResource(R.drawable.volume_up)
            } else if (sound == "vibrate") {
                binding.btnSound.setImageResource(R.drawable.vibrate)
            } else {
                binding.btnSound.setImageResource(R.drawable.volume_off)
            }
        }
        // progress is still 0 here; the real values arrive when the observer calls updateUi.
        binding.tvProgress.text = "${progress}/${maxProgress}"
        binding.tvCurrent.text = "${progress}"
        binding.progressBar.max = maxProgress
        binding.progressBar.progress = progress
        ViewUtils.addPressAnimation(binding.btnCounter, 0.98f)
        binding.btnCounter.setOnClickListener {

            if (sound == "volumeUp") {
                player!!.start()
            } else if (sound == "vibrate") {
                vibrate()
            }
            // The wrap happens before the increment, so a finished round stays shown as 33/33
            // until the next tap turns it into 1/33.
            if (progress == maxProgress) {
                progress = 0
            }
            counter++
            progress++
            binding.progressBar.progress = progress
            binding.tvTotal.text = counter.toString()
            binding.tvProgress.text = "${progress}/${maxProgress}"
            binding.tvCurrent.text = "${progress}"
            // progressBar.max equals maxProgress, so this fires on the tap that completes a round;
            // in vibrate mode that tap vibrates twice, and in volumeUp mode it adds a vibration to
            // the click.
            if (progress >= binding.progressBar.max && sound != "volumeOff") {
                vibrate()
            }
        }
        binding.btnReset.setOnClickListener {
            val dialog = Dialog(requireActivity())
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.setContentView(R.layout.dialog_confirm)
            dialog.findViewById<TextView>(R.id.dialogMessage).text =
                "Вы уверены, что хотите сбросить текущее и общее количество тасбих до 0? Это действие нельзя отменить"
            dialog.findViewById<TextView>(R.id.btnDialogConfirm).text = "Сбросить"
            dialog.findViewById<View>(R.id.btnDialogConfirm).setOnClickListener {
                dialog.dismiss()
                // The confirm action clears the in-memory round and stores the current record with
                // a count of 0.
                counter = 0
                progress = 0
                binding.progressBar.progress = 0
                binding.tvProgress.text = "${progress}/${maxProgress}"
                binding.tvCurrent.text = "${progress}"
                val user =
                    User(
                        userId,
                        binding.tvName.text.toString(),
                        binding.tvLabel.text.toString(),
                        0
                    )
                viewModel.updateUser(user)
            }
            dialog.findViewById<View>(R.id.btnDialogCancel).setOnClickListener {
                dialog.dismiss()
            }
            dialog.show()
        }
        // Switching the round size keeps the same position modulo the new size, e.g. progress 50
        // becoming 50 % 33 = 17 when moving to 33.
        binding.btnMaxProgress.setOnClickListener {
            if (maxProgress == 33) {
                maxProgress = 99
                if (progress > 99) {
                    progress %= 99
                }
                binding.progressBar.max = 99
                binding.tvProgress.text = "${progress}/${maxProgress}"
                binding.btnMaxProgress.setImageResource(R.drawable.count99)

            } else {
                maxProgress = 33
                binding.progressBar.max = 33
                binding.btnMaxProgress.setImageResource(R.drawable.count33)
                if (progress > 33) {
                    progress %= maxProgress
                }
                binding.tvProgress.text = "${progress}/${maxProgress}"
                binding.progressBar.progress = progress
                binding.tvCurrent.text = "${progress}"
            }

        }

        // Each emission replaces the whole list; a stored position beyond its end (for example
        // after records shrink) falls back to 0 before the UI refreshes.
        viewModel.users.observe(viewLifecycleOwner) { user ->
            Log.d("TAGTEST", "user.size=${user.size}")
            userCount = user.size
            users = user
            if (listPosition > userCount - 1) {
                listPosition = 0
            }
            updateUi()
        }

        // The current record is saved before moving so its count is not lost; updateUi then loads
        // the record at the new position.
        binding.btnNext.setOnClickListener {
            binding.btnPrevious.isEnabled = true
            saveUser()
            listPosition++
            updateUi()
        }
        binding.btnPrevious.setOnClickListener {
            binding.btnNext.isEnabled = true
            saveUser()
            listPosition--
            updateUi()
        }
        return view
    }
}
