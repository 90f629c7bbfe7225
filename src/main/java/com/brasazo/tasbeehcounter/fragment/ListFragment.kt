/*
 * Shows the users held by the activity-scoped CounterViewModel in a RecyclerView and lets the user
 * pick one or add a new one. Picking a row saves the Int passed to the adapter callback under
 * "listPosition" in the "Counter" preferences, then navigates up. The add dialog builds a User
 * with id 0 and count 0 and passes it to viewModel.addUser. The observed users LiveData then
 * refreshes the adapter.
 */
package com.brasazo.tasbeehcounter.fragment

import adapter.UserAdapter
import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.brasazo.tasbeehcounter.R
import com.brasazo.tasbeehcounter.model.User
import databinding.FragmentListBinding
import viewmodel.CounterViewModel

class ListFragment : Fragment() {
    private var _binding: FragmentListBinding? = null
    /**
     * Non-null view of _binding, which only holds a value from onCreateView until onDestroyView,
     * so reading it outside that span throws.
     */
    private val binding get() = _binding!!
    /**
     * Scoped to the hosting activity, so every fragment of that activity gets the same instance
     * and the same users.
     */
    private val viewModel: CounterViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentListBinding.inflate(inflater, container, false)
        // Remember the picked list position and go back
        val adapter = UserAdapter(viewModel, requireContext()) {
            // apply() writes the position asynchronously, so the navigation below does not wait
            // for the disk write.
            val sharedPref: SharedPreferences = requireActivity().getSharedPreferences("Counter", Context.MODE_PRIVATE)
            val editor: SharedPreferences.Editor = sharedPref.edit()
            editor.putInt("listPosition", it)
            editor.apply()
            NavHostFragment.findNavController(this).navigateUp()
        }
        binding.recyclerview.adapter = adapter
        binding.recyclerview.layoutManager = LinearLayoutManager(requireContext())
        binding.recyclerview.addItemDecoration(
            DividerItemDecoration(
                requireContext(),
                DividerItemDecoration.VERTICAL
            )
        )

        // Tied to viewLifecycleOwner so updates stop when the view is destroyed and never touch a
        // cleared binding.
        viewModel.users.observe(this.viewLifecycleOwner) { users ->
            adapter.updateUsers(users)
        }

        binding.addButton.setOnClickListener {
            val saveDialog = Dialog(requireActivity())
            saveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            saveDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            saveDialog.setContentView(R.layout.dialog_add_user)
            val save = saveDialog.findViewById<View>(R.id.save)
            save.setOnClickListener {
                val etUserName = saveDialog.findViewById<EditText>(R.id.name)
                val userName = etUserName.text.toString()
                val etUserLabel = saveDialog.findViewById<EditText>(R.id.label)
                val userLabel = etUserLabel.text.toString()
                // An empty name leaves the dialog open and adds nothing; an empty label is
                // accepted.
                if (userName.isNotEmpty()) {
                    saveDialog.dismiss()
                    // Because _id is autoGenerate, Room treats 0 as unset and assigns a new key
                    // when the row is inserted.
                    val user = User(0, userName, userLabel, 0)
                    viewModel.addUser(user)
                }
            }
            saveDialog.show()
        }
        binding.backButton.setOnClickListener {
            NavHostFragment.findNavController(this).navigateUp()
        }
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view reference so the destroyed view hierarchy is not kept alive by the
        // fragment.
        _binding = null
    }

}
